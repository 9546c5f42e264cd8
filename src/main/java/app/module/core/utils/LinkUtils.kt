package app.module.core.utils

import co.valmera.app.data.model.base.NameId

/** Reads ids out of links. */
object LinkUtils {
    private val VIDEO_ID = Regex("(?:[?&]v=|youtu\\.be/|/embed/|/shorts/)([A-Za-z0-9_-]{11})")

    /** The ids of the selected tags, comma separated, or null when none is selected. */
    @JvmStatic
    fun getTagIds(tags: List<NameId>): String? =
        tags.filter { it.isSelected }.joinToString(",") { it.id.toString() }.ifEmpty { null }

    /** The YouTube video id of a watch?v=, youtu.be/, embed/ or shorts/ link, or null. */
    @JvmStatic
    fun extractVideoId(link: String?): String? = link?.let { VIDEO_ID.find(it)?.groupValues?.get(1) }
}
