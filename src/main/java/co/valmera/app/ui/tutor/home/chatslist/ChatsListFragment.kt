/*
 * Shows one kind of chat list for the signed-in tutor, chosen by the groups flag and type stored
 * in the fragment's arguments. On view creation it wires the RecyclerView and an empty label to a
 * ChatsListViewModel, then starts a load. Loading, success and error states come back through
 * LiveData. refreshChats reloads on demand. onTabSelected shows a pending message once and removes
 * it from the arguments. The host activity must implement ChatsListListener, or attaching fails.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.module.core.ui.base.BaseFragment
import app.module.core.ui.base.ResourceState
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chat.StudentGroup
import co.valmera.jrf.R

/** The signed-in tutor's chats of one kind (for StudentGroupsActivity, the student groups). */
class ChatsListFragment : BaseFragment() {

    /** The host: it tells whether its FAB shows over this list (by default it does). */
    interface ChatsListListener {
        /**
         * A host that does not override this reports true.
         */
        fun shouldShowFab(): Boolean = true
    }

    /**
     * Set in onAttach. The fragment cannot attach without it.
     */
    private lateinit var listener: ChatsListListener
    private lateinit var viewModel: ChatsListViewModel
    /**
     * Created with the fragment, so it keeps its last groups when the view is recreated.
     */
    private val adapter = GroupsAdapter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException naming the context when the host lacks the interface.
        listener = context as? ChatsListListener ?: throw RuntimeException("$context must implement ChatsListListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chats_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val empty = view.findViewById<View>(R.id.tvEmpty)
        view.findViewById<RecyclerView>(R.id.rvChats).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // Scoped to this fragment, so the loaded chats survive view recreation.
        viewModel = ViewModelProvider(this, vmFactory).get(ChatsListViewModel::class.java)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never touches stale views.
        viewModel.chats.observe(viewLifecycleOwner) {
            when (it.status) {
                ResourceState.LOADING -> showLoading()
                ResourceState.SUCCESS -> {
                    hideLoading()
                    // A null payload counts as an empty list.
                    adapter.groups = it.data.orEmpty()
                    // The empty label shows only after a successful load with no chats, not while
                    // loading or after an error.
                    empty.visibility = if (adapter.groups.isEmpty()) View.VISIBLE else View.GONE
                }
                ResourceState.ERROR -> {
                    hideLoading()
                    showErrorMessage(it.error?.message)
                }
            }
        }
        setDataLoaded(true)
        refreshChats()
    }

    fun refreshChats() {
        // Runs only once the view exists, because viewModel is set in onViewCreated. Earlier calls
        // are ignored.
        if (view != null) viewModel.loadChats(requireArguments().getBoolean(ARG_GROUPS), requireArguments().getInt(ARG_TYPE))
    }

    /** Selected as a home tab: a message the app was opened for is shown once. */
    fun onTabSelected() {
        // Shows the message's text as a toast when one was passed.
        arguments?.getParcelable<DbMessage>(ARG_MESSAGE)?.let { showToast(it.text) }
        // Removing the argument makes the toast appear on the first selection only.
        arguments?.remove(ARG_MESSAGE)
    }

    /** The chats page's FAB opens the student groups. */
    fun onFabClicked() = startActivity(Intent(requireContext(), StudentGroupsActivity::class.java))

    /**
     * An inner class, so onBindViewHolder can use the fragment's getString.
     */
    private inner class GroupsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Each assignment redraws every row.
        var groups: List<StudentGroup> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        // Uses the platform's two-line row layout, with the group name in text1 and the member
        // count in text2.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = groups[position].name
            holder.itemView.findViewById<TextView>(android.R.id.text2).text =
                getString(R.string.members_count, groups[position].members)
        }

        override fun getItemCount() = groups.size
    }

    companion object {
        private const val ARG_GROUPS = "groups"
        private const val ARG_TYPE = "type"
        private const val ARG_MESSAGE = "message"

        /** The one-to-one chats, opened for a message when the app was opened for one. */
        fun newInstance(message: DbMessage?) = newInstance(false, 1).apply { arguments!!.putParcelable(ARG_MESSAGE, message) }

        /**
         * Stores groups and type, which each refreshChats reads back through requireArguments.
         */
        fun newInstance(groups: Boolean, type: Int) = ChatsListFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_GROUPS, groups)
                putInt(ARG_TYPE, type)
            }
        }
    }
}
