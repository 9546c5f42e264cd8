/*
 * Shows a folder's content in one list: all folders first, then all attachments, held in the lists
 * passed in and changed in place. A row's click or menu does nothing while the listener says
 * actions are blocked; otherwise the listener handles it, except that a file is fetched here.
 * Fetching a file needs the permission flag from setStoragePermission; the file gets a local name
 * from the listener's count of that name, is saved in a folder named after the batch in the app's
 * files directory, and is offered to other apps to view.
 */
package app.module.core.ui.common.resources.material

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.module.core.data.DataManager.Companion.onMain
import app.module.core.utils.ErrorLogger
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.jrf.R
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * A folder's sub-folders, then its files. A folder opens; a file is downloaded to the device under
 * a name of its own (a second copy of one name gets a numbered name) and opened with Android.
 * When editable, each row's menu edits or deletes it.
 */
class FolderAdapter(
    private val folders: ArrayList<FolderModel>,
    private val attachments: ArrayList<Attachment>,
    private val listener: FolderListener
) : RecyclerView.Adapter<FolderAdapter.Holder>() {

    /**
     * Implemented by the host, which supplies the blocking flag, the batch title and the name
     * counts, and acts on each click and menu choice.
     */
    interface FolderListener {
        fun onPermissionRequested()
        fun isActionBlocked(): Boolean
        fun getBatchTitle(): String
        fun onFolderOpen(folderModel: FolderModel)
        fun onFolderClick(folderModel: FolderModel)
        fun onFolderEdit(folderModel: FolderModel)
        fun onAttachmentClick(attachment: Attachment)
        fun onAttachmentEdit(attachment: Attachment, position: Int)
        fun onAttachmentNameUpdated(name: String)
        fun getAttachmentCountByName(name: String): Int
        fun onMenuHidden()
    }

    private var freeResource = true
    private var editable = false
    private var storagePermission = false

    fun setFreeResource(freeResource: Boolean) {
        this.freeResource = freeResource
    }

    /**
     * Rebinds every row, since each row's menu button is shown or hidden from this flag.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Read at click time, so a change needs no rebind.
     */
    fun setStoragePermission(granted: Boolean) {
        storagePermission = granted
    }

    fun addFolders(list: List<FolderModel>?, query: String?) {
        folders.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun addAttachments(list: List<Attachment>?, query: String?) {
        attachments.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun clearItems() {
        folders.clear()
        attachments.clear()
        notifyDataSetChanged()
    }

    /**
     * Positions count folders first, so with 3 folders, position 5 renames attachment 2; a
     * folder's position or one past the end finds no attachment, and nothing changes.
     */
    fun updateName(name: String?, position: Int) {
        attachments.getOrNull(position - folders.size)?.let {
            it.setFileName(name)
            notifyItemChanged(position)
        }
    }

    override fun getItemCount() = folders.size + attachments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_folder, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val folder = folders.getOrNull(position)
        // A position past the folders is an attachment: with 3 folders, position 4 binds
        // attachment 1.
        val attachment = if (folder == null) attachments[position - folders.size] else null
        holder.icon.setImageResource(if (folder != null) R.drawable.ic_folder else R.drawable.ic_file)
        holder.name.text = folder?.name ?: attachment?.fileName
        holder.tags.text = folder?.tags?.joinToString(", ") { it.name }
        holder.more.visibility = if (editable) View.VISIBLE else View.GONE
        // The click uses the folder or attachment captured at bind time; a file without the
        // storage permission asks the host for it instead of downloading.
        holder.itemView.setOnClickListener {
            if (listener.isActionBlocked()) return@setOnClickListener
            if (folder != null) listener.onFolderOpen(folder)
            else if (!storagePermission) listener.onPermissionRequested()
            else download(holder.itemView, attachment!!)
        }
        holder.more.setOnClickListener { view ->
            if (listener.isActionBlocked()) return@setOnClickListener
            PopupMenu(view.context, view).apply {
                menuInflater.inflate(R.menu.menu_two_options, menu)
                menu.findItem(R.id.option_1).setTitle(if (folder != null) R.string.edit else R.string.rename)
                menu.findItem(R.id.option_2).setTitle(R.string.delete)
                setOnMenuItemClickListener {
                    // Folders send the first item to onFolderEdit and any other to onFolderClick;
                    // files send it to onAttachmentEdit with the row's current adapter position,
                    // and any other to onAttachmentClick.
                    when {
                        folder != null && it.itemId == R.id.option_1 -> listener.onFolderEdit(folder)
                        folder != null -> listener.onFolderClick(folder)
                        it.itemId == R.id.option_1 -> listener.onAttachmentEdit(attachment!!, holder.adapterPosition)
                        else -> listener.onAttachmentClick(attachment!!)
                    }
                    true
                }
                setOnDismissListener { listener.onMenuHidden() }
                show()
            }
        }
    }

    /** Saves the file under its own local name in the batch's folder and opens it. */
    private fun download(view: View, attachment: Attachment) {
        val name = attachment.fileName
        val count = listener.getAttachmentCountByName(name)
        // Puts the count before the last extension: notes.pdf with count 2 becomes notes (2).pdf,
        // README with count 1 becomes README (1), and a count of 0 keeps the name.
        val localName = if (count == 0) name else name.substringBeforeLast('.') + " ($count)" +
            (if (name.contains('.')) "." + name.substringAfterLast('.') else "")
        // The listener gets the file's own name, not the numbered local one.
        listener.onAttachmentNameUpdated(name)
        val context = view.context
        val file = File(File(context.filesDir, listener.getBatchTitle().trim()), localName)
        Single.fromCallable {
            // Creates the batch folder and any missing parents before writing; an existing file
            // with the local name is overwritten.
            file.parentFile!!.mkdirs()
            // The whole body is read into memory, then written; any exception thrown in this block
            // goes to ErrorLogger, and nothing is opened.
            OkHttpClient().newCall(Request.Builder().url(attachment.url).build()).execute().use { response ->
                file.writeBytes(response.body()!!.bytes())
            }
            file
        }.onMain().subscribe({
            // The authority must match a FileProvider declared as the package name plus .files,
            // with paths that cover this folder; the viewer gets read access to this uri only.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".files", it)
            context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, context.contentResolver.getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }, { ErrorLogger.logException(it) })
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.ivIcon)
        val name: TextView = view.findViewById(R.id.tvName)
        val tags: TextView = view.findViewById(R.id.tvTags)
        val more: View = view.findViewById(R.id.ivMore)
    }
}
