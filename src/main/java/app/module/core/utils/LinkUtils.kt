package app.module.core.utils

/** Reads ids out of links. */
object LinkUtils {
    private val VIDEO_ID = Regex("(?:[?&]v=|youtu\\.be/|/embed/|/shorts/)([A-Za-z0-9_-]{11})")

    /** The YouTube video id of a watch?v=, youtu.be/, embed/ or shorts/ link, or null. */
    @JvmStatic
    fun extractVideoId(link: String?): String? = link?.let { VIDEO_ID.find(it)?.groupValues?.get(1) }
}
