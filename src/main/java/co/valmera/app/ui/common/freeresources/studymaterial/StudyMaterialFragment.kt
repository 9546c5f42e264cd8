/*
 * Shows one folder of study material (subfolders, attachments and, at a batch's top level, one
 * external link) and lets permitted users add, rename, delete, sort, search and filter it.
 * onAttach reads the arguments that choose free-resource or batch mode and the folder. setUp then
 * wires the views, the view model and the adapter. Each view-model LiveData result goes to an
 * on...Result handler that rebinds the list or fetches again. Search text passes through a
 * debounced subject, and picked files are sent by uploadAttachments through AttachmentUploadDialog
 * before the view model saves them.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import app.module.core.data.tracking.EventTracker
import app.module.core.databinding.HeaderLayoutBinding
import app.module.core.databinding.SearchLayoutBinding
import app.module.core.databinding.SectionLayoutBinding
import app.module.core.databinding.StudyMaterialBinding
import app.module.core.ui.base.ApiError
import app.module.core.ui.base.BaseFragment
import app.module.core.ui.base.Resource
import app.module.core.ui.base.ResourceState
import app.module.core.ui.common.resources.material.FolderAdapter
import app.module.core.ui.common.resources.material.StudyMaterialViewModel
import app.module.core.ui.common.sheet.FolderActionListener
import app.module.core.ui.common.sheet.FolderPagerAdapter
import app.module.core.ui.common.upload.AttachmentUploadDialog
import app.module.core.ui.common.utils.dialogs.ConfirmDialog
import app.module.core.ui.common.utils.dialogs.ConfirmationDialog
import app.module.core.ui.common.utils.dialogs.TextInputDialog
import app.module.core.ui.common.utils.gone
import app.module.core.ui.common.utils.isNotNullOrEmpty
import app.module.core.ui.common.utils.isValidCount
import app.module.core.ui.common.utils.listeners.ConfirmListener
import app.module.core.ui.common.utils.listeners.TextInputListener
import app.module.core.ui.common.utils.visible
import app.module.core.utils.Analytics
import app.module.core.utils.ErrorLogger
import app.module.core.utils.FileUtils
import app.module.core.utils.LinkUtils
import app.module.core.utils.NavigationHelper
import app.module.core.utils.events.BatchCodeEvent

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse
import co.valmera.app.data.model.freeresources.StudyMaterialModel
import co.valmera.app.data.model.freeresources.TagsListModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.resources.ResourceRenameModel
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.valmera.jrf.R

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Serves as its own FolderAdapter.FolderListener and FolderActionListener, except that guests get
 * the listener from createFolderListener. The host context must implement
 * OnFragmentInteractionListener or onAttach throws. viewModel and the bindings are lateinit:
 * onCreateView sets them, so every member that touches them must run after it.
 */
class StudyMaterialFragment : BaseFragment(), FolderAdapter.FolderListener, FolderActionListener {

    companion object {
        /**
         * An empty bundle leaves onAttach on its defaults: free-resource mode, folder 0 and no
         * batch or co-owner settings.
         */
        fun newInstance(): StudyMaterialFragment {
            val args = Bundle()
            val fragment = StudyMaterialFragment()
            fragment.setArguments(args)
            return fragment
        }

        /**
         * Stores the values under the same keys onAttach reads back. A folderId of 0 is the top
         * level, the only place the batch's external link is offered or shown.
         */
        fun newInstance(
            batch: BatchList?,
            coownerSettings: BatchCoownerSettings?,
            isFreeResource: Boolean,
            folderId: Int
        ): StudyMaterialFragment {
            val args = Bundle()
            args.putParcelable("param_batch_details", batch)
            args.putParcelable("param_coowner_settings", coownerSettings)
            args.putBoolean("PARAM_IS_FREE_RESOURCE", isFreeResource)
            args.putInt("PARAM_FOLDER_ID", folderId)

            val fragment = StudyMaterialFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    private lateinit var viewModel: StudyMaterialViewModel
    private lateinit var viewBinding: StudyMaterialBinding
    private lateinit var sectionBinding: SectionLayoutBinding
    private lateinit var searchBinding: SearchLayoutBinding
    private lateinit var headerBinding: HeaderLayoutBinding
    /**
     * Created in setUp. showAddSheet uses it to show the add options, and onBottomSheetItemClick
     * dismisses it.
     */
    private var bottomSheet: FolderPagerAdapter? = null
    private var sortMenu: PopupMenu? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Sent with every fetch. It starts as the created-at key and onSortItemClick changes it.
     */
    private var sortKey: String? = null
    /**
     * Stays null until the debounced search first emits. An empty query string is also passed
     * through to the fetch.
     */
    private var searchQuery: String? = null
    private var folderAdapter: FolderAdapter? = null
    private var batch: BatchList? = null
    private var coownerSettings: BatchCoownerSettings? = null
    /**
     * Holds the app-wide rx bus subscription from subscribeToEvents. onDestroy disposes it.
     */
    private var subscription: Disposable? = null
    /**
     * Holds the debounced search subscription. setupSearch creates it and onDestroy disposes it.
     */
    private var disposables: CompositeDisposable? = null
    private var searchSubject: PublishSubject<String>? = null
    /**
     * The last external-link model bound from the server. It is null until content arrives or when
     * the folder has no link. The add sheet, the link card, the item count and the link menu all
     * read it.
     */
    private var studyMaterialModel: StudyMaterialModel? = null
    private var folderId: Int = 0
    private var isFreeResource: Boolean = true
    /**
     * Tags with their selected flags. The tag selector result replaces this list, mergeTags
     * rebuilds it, and getFilterTag turns it into the filter sent with each fetch.
     */
    private var selectedTags: ArrayList<NameId> = ArrayList()

    // Track uploaded / pending attachments
    private val attachments: ArrayList<Attachment> = ArrayList()
    /**
     * Set from the tag selector result: true when any returned tag is selected. bindFolderContent
     * reads it to keep search visible and show totals when a filtered list is empty.
     */
    var isFilterApplied: Boolean = false

    /* =====================================================
       LIFECYCLE / INIT
       ===================================================== */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Throwing here means listener is non-null from now until onDestroy clears it.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }

        // requireArguments throws when no bundle was set. Both newInstance methods always set one,
        // so only direct construction would fail here.
        batch = requireArguments().getParcelable("param_batch_details")
        coownerSettings = requireArguments().getParcelable("param_coowner_settings")
        isFreeResource = requireArguments().getBoolean("PARAM_IS_FREE_RESOURCE", true)
        folderId = requireArguments().getInt("PARAM_FOLDER_ID", 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and no parent. The three sub-bindings
        // are included layouts taken from the root binding.
        viewBinding = StudyMaterialBinding.inflate(layoutInflater)
        sectionBinding = viewBinding.layoutSection
        searchBinding = viewBinding.llCommonSearchView
        headerBinding = viewBinding.layoutHeader

        val root = viewBinding.root
        // Must run before returning the view. setUp relies on viewModel and the injected factory
        // being ready.
        initViewModel(root)
        return root
    }

    override fun setUp(view: View) {
        bindClickListeners()
        // Observers are attached to the fragment itself as lifecycle owner, and before any fetch
        // can start, so the first results reach the handlers.
        observeViewModel()

        if (!isFreeResource) {
            // Without a batch, the view model is given batch id 0.
            viewModel.setBatchId(batch?.getBatchId() ?: 0)
        }

        viewModel.setBatchResource(!isFreeResource)
        viewModel.setFolderId(folderId)

        bottomSheet = FolderPagerAdapter(childFragmentManager, this, false)

        setupSortMenu()
        setupSearch()

        // permission-based visibility
        val hasAddPermission = if (isFreeResource) {
            // The same permission rule is evaluated in setUp and again on each bind for the
            // adapter. In batch mode, bindFolderContent also requires isTutor before it shows the
            // add header, so a non-tutor co-owner can see it here but lose it after the first
            // bind.
            viewModel.isTutor() && viewModel.hasResourcePermission()
        } else {
            viewModel.canManageBatch(batch, coownerSettings)
        }

        if (hasAddPermission) {
            headerBinding.root.visibility = View.VISIBLE
            viewBinding.llAddHint.visibility = View.VISIBLE
            viewBinding.ivOptions.visibility = View.VISIBLE
        } else {
            // Parents without add permission see the no-data panel with a message that the content
            // is for the child's account.
            if (viewModel.isParent()) {
                viewBinding.llNoData.visibility = View.VISIBLE
                viewBinding.tvNoData.setText(R.string.this_will_only_accessible_by_your_childs_account)
            }
            headerBinding.root.visibility = View.GONE
            viewBinding.llAddHint.visibility = View.GONE
            viewBinding.ivOptions.visibility = View.GONE
        }

        if (!isFreeResource) {
            headerBinding.tvHeaderMessage.setText(R.string.file_will_be_visible_all_students_in_batch)
        }

        // Guests get a listener that sends permission requests and folder opens to the login
        // screen and blocks actions. Everyone else uses this fragment's handlers.
        val interactionListener: FolderAdapter.FolderListener =
            if (viewModel.isGuest()) createFolderListener() else this

        // The adapter starts with two empty lists. Rows arrive through bindFolderContent, and a
        // refresh clears them first.
        folderAdapter = FolderAdapter(arrayListOf(), arrayListOf(), interactionListener).apply {
            setFreeResource(isFreeResource)
        }

        viewBinding.rvStudyMaterial.adapter = folderAdapter
        folderAdapter?.setEditable(
            if (isFreeResource)
                viewModel.isTutor() && viewModel.hasResourcePermission()
            else
                viewModel.canManageBatch(batch, coownerSettings)
        )
        viewBinding.rvStudyMaterial.layoutManager = LinearLayoutManager(requireContext())

        // Paging is driven by the NestedScrollView's scroll events. Nested scrolling is turned off
        // on the RecyclerView below, so scrolling happens in the outer view and onListScrolled
        // measures from it.
        viewBinding.nestedScrollView.viewTreeObserver.addOnScrollChangedListener {
            onListScrolled()
        }

        ViewCompat.setNestedScrollingEnabled(viewBinding.rvStudyMaterial, false)
        viewBinding.swipeRefreshLayout.setOnRefreshListener { onRefreshSwipe() }

        // The default sort matches the "recently added" menu entry.
        sortKey = Analytics.SortOption.CREATED_AT.value

        sectionBinding.tvTitle.setText(R.string.folder)
        sectionBinding.llSortType.visible()
        // The tag filter is offered only in batch mode. In free mode filterTags would fetch tags
        // with an empty batch title.
        if (isFreeResource)
            sectionBinding.llFilter.gone()
        else
            sectionBinding.llFilter.visible()

        // setUp starts no fetch itself; this asks the host to refresh its content.
        listener?.refreshContent()

        // Any broadcast with this action reloads the list from the start. onDestroy unregisters
        // the same receiver.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(uploadReceiver, IntentFilter("API_CREATE_FREE_RES_FOLDER"))

        viewBinding.ivOptions.setOnClickListener { onOptionsClick(it) }
        viewBinding.llExternalLink.setOnClickListener { onLinkClick(it) }

        // Keeps the batch code up to date when a BatchCodeEvent arrives on the app's rx bus.
        subscribeToEvents()
    }

    fun refreshList() {
        // isRefresh true comes back in the success Pair, so onFolderResult clears the adapter
        // before binding and the list is replaced, not appended to.
        fetchData(true)
    }

    /**
     * Returns null once onDestroy has cleared listener. Otherwise it builds the tag filter from
     * selectedTags with LinkUtils.getTagIds.
     */
    fun getFilterTag(): String? = listener?.let { LinkUtils.getTagIds(selectedTags) }

    fun setSelectedTags(tagsList: ArrayList<NameId>) {
        // Keeps the caller's list itself, so later changes to it show up here.
        selectedTags = tagsList
    }

    // analytics
    fun trackEvent(
        eventName: String,
        batchCode: String,
        materialType: String,
        link: String,
        numberOfFiles: Int
    ) {
        // Fields are added only when present: the link only when non-empty, and the file count
        // only when isValidCount accepts it. Every caller here passes -1. Any exception is logged
        // and swallowed, so tracking never interrupts the caller.
        try {
            val properties = HashMap<String, Any>()
            properties["ACTION"] = eventName
            properties["batchCode"] = batchCode

            if (materialType.isNotNullOrEmpty())
                properties["materialType"] = materialType

            if (link.isNotEmpty()) properties["link"] = link
            if (numberOfFiles.isValidCount()) properties["totalFreeStudyMaterialCount"] = numberOfFiles

            EventTracker.logEvent(properties, requireContext())
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    // upload
    fun uploadAttachments() {
        // Only attachments whose URL is still blank are sent. totalCount is the size of this run,
        // not of the whole list, so "all failed" means every file sent in this run. With no
        // pending file the method does nothing.
        val localPaths = collectLocalPaths(attachments)
        val totalCount = localPaths.size
        if (totalCount <= 0) return

        AttachmentUploadDialog(
            requireContext(),
            localPaths,
            viewModel.attachmentRepository,
            object : AttachmentUploadDialog.UploadListener {
                // Cancelling drops every attachment, including files uploaded in earlier runs that
                // were never saved.
                override fun onUploadCancelled() {
                    attachments.clear()
                    showToast(getString(R.string.attachment_upload_cancelled))
                }

                override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                    // Drops the entries just sent, whose URL is blank, so the returned copies can
                    // replace them without duplicates.
                    attachments.removeAll { it.getUrl().isBlank() }
                    // The returned array replaces the items just sent; files uploaded in an earlier
                    // run stay, so a later retry or save works on all of them.
                    attachments.addAll(attachmentsArray)

                    // Example: 3 files sent and 1 comes back with upload status 2, so the
                    // partial-failure dialog offers a retry. The retry resends only entries whose
                    // URL is still blank. Saving happens only when nothing in this batch failed.
                    val failed = countFailedItems(attachmentsArray)
                    if (failed > 0) {
                        if (failed == totalCount) {
                            showUploadError(failed, true)
                        } else {
                            showUploadError(failed, false)
                        }
                    } else {
                        viewModel.saveAttachments(attachments)
                    }
                }
            }
        ).show()
    }

    // file pickers
    fun pickDocuments() {
        // Up to 20 files, with nothing preselected. The result comes back through onActivityResult
        // in the branch that reads SELECTED_DOCS.
        FilePickerBuilder.instance
            .setMaxCount(20)
            .setSelectedFiles(ArrayList<Uri>())
            .enableCameraSupport(true)
            .sortDocumentsBy(SortingTypes.NAME)
            .setActivityTheme(R.style.FilePickerTheme)
            .pickFile(this)
    }

    fun pickImages() {
        // Same limits as pickDocuments. The result is read from SELECTED_PHOTOS in
        // onActivityResult.
        FilePickerBuilder.instance
            .setMaxCount(20)
            .setSelectedFiles(ArrayList<Uri>())
            .enableCameraSupport(true)
            .sortDocumentsBy(SortingTypes.NAME)
            .setActivityTheme(R.style.FilePickerTheme)
            .pickPhoto(this)
    }

    // checks
    fun checkStoragePermission() {
        // The adapter is told there is no permission before the request. onPermissionResult
        // switches it to true when request 2347 is granted.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            folderAdapter?.setStoragePermission(true)
        } else {
            folderAdapter?.setStoragePermission(false)
            requestPermissions(
                2347,
                *viewModel.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        }
    }

    // UI
    fun showError(e: Error?) {
        // Only an ApiError with a non-empty server message shows that message. Every other error
        // calls showErrorMessage with null.
        if (e is ApiError && e.errorResponse != null && e.errorResponse?.message.isNotNullOrEmpty()) {
            showErrorMessage(e.errorResponse?.message)
            return
        }
        showErrorMessage(null)
    }

    fun showUploadError(failedCount: Int, isAll: Boolean) {
        // With isAll false the count is put in front of the string, e.g. 2 failures give "2"
        // followed by the x_files_failed_to_upload text.
        val message =
            if (isAll) getString(R.string.selected_files_failed_to_upload)
            else failedCount.toString() + getString(R.string.x_files_failed_to_upload)

        ConfirmDialog(
            requireContext(),
            3,
            R.drawable.ic_error,
            getString(R.string.failed_to_upload),
            message,
            getString(R.string.try_again_caps),
            object : ConfirmDialog.OnConfirmListener {
                override fun onDismissClick(mode: Int) {
                    // Dismissing gives up on the whole list, including files already uploaded in
                    // this or earlier runs, with no save.
                    attachments.clear()
                }

                override fun onActionClick(mode: Int) {
                    // Retrying reruns the upload, which sends only the entries that still have a
                    // blank URL.
                    uploadAttachments()
                }
            },
            true,
            getString(R.string.dismiss),
            true
        ).show()
    }

    fun showRefresh() {
        viewBinding.swipeRefreshLayout.isRefreshing = true
    }

    fun hideRefresh() {
        viewBinding.swipeRefreshLayout.isRefreshing = false
    }

    fun hideProgress() {
        // onDeleteResult ends with this instead of hideLoading.
        ErrorLogger.dismissProgressDialog()
    }

    // helpers
    fun countFailedItems(items: ArrayList<Attachment>): Int {
        // An item counts as failed when getIsUploaded() returns 2. Any other value counts as
        // success here.
        var failed = 0
        for (item in items) {
            if (item.getIsUploaded() == 2) failed++
        }
        return failed
    }

    fun collectLocalPaths(items: ArrayList<Attachment>): ArrayList<String> {
        // The result is empty when every item already has a URL. uploadAttachments then returns
        // without opening the dialog.
        val list = ArrayList<String>()
        for (item in items) {
            val url = item.getUrl()
            // items without a remote url still have to be uploaded from their local path
            if (TextUtils.isEmpty(url.trim { it <= ' ' })) list.add(item.getLocalPath())
        }
        return list
    }

    /**
     * These getters throw for a lateinit binding read before onCreateView. The setters replace the
     * binding only; listeners and the adapter already bound stay on the old views.
     */
    fun getSearchBinding(): SearchLayoutBinding = searchBinding
    fun getSectionBinding(): SectionLayoutBinding = sectionBinding
    fun getHeaderBinding(): HeaderLayoutBinding = headerBinding
    fun getViewBinding(): StudyMaterialBinding = viewBinding

    fun setSearchBinding(searchBinding: SearchLayoutBinding) {
        this.searchBinding = searchBinding
    }

    fun setSectionBinding(sectionBinding: SectionLayoutBinding) {
        this.sectionBinding = sectionBinding
    }

    fun setHeaderBinding(headerBinding: HeaderLayoutBinding) {
        this.headerBinding = headerBinding
    }

    fun setCoownerSettings(coownerSettings: BatchCoownerSettings?) {
        // Used by the canManageBatch checks on the next setUp or bind. Nothing is rebound here.
        this.coownerSettings = coownerSettings
    }

    fun setViewBinding(viewBinding: StudyMaterialBinding) {
        this.viewBinding = viewBinding
    }

    // tags / navigation
    fun openLogin() {
        // Opens the login/registration screen through a deeplink, marked with the guest user type.
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION")
        deeplinkModel.setParamOne("level_0")
        NavigationHelper.openDeeplink(requireContext(), deeplinkModel, Analytics.UserType.GUEST.value)
    }

    fun openTagSelector() {
        // Sends the current tags, with their selected flags, to the selector and hides its add
        // option. A RESULT_OK under 1234 replaces selectedTags in onActivityResult.
        startActivityForResult(
            Intent(requireContext(), SelectTagsActivity::class.java)
                .putParcelableArrayListExtra("param_selectable_list", selectedTags)
                .putExtra("PARAM_SHOW_ADD_OPTION", false),
            1234
        )
    }

    fun setupSearch() {
        // Makes the SearchView's internal search_plate white.
        searchBinding.searchView.findViewById<View>(R.id.search_plate)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))

        // Creates a new subject and container on each call. setUp calls this once, and onDestroy
        // disposes the container.
        searchSubject = PublishSubject.create()
        disposables = CompositeDisposable()

        val subject = searchSubject
        if (subject != null) {
            // Example: typing "abc" quickly gives one onQueryChanged("abc") 750 ms after the last
            // key, delivered on the main thread. Clearing the text sends "" the same way, which
            // resets the search.
            val subscription = subject
                .debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { query -> onQueryChanged(query) },
                    { error -> onError(error) }
                )
            disposables?.add(subscription)
        }

        // Shows the hint label again. Returning false lets the SearchView also run its default
        // close.
        searchBinding.searchView.setOnCloseListener {
            searchBinding.tvSearch.visibility = View.VISIBLE
            false
        }

        searchBinding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                searchSubject?.onNext(newText)
                return true
            }

            // Submitting does nothing extra: queries run only through text changes.
            override fun onQueryTextSubmit(query: String): Boolean = false
        })

        searchBinding.searchView.setOnSearchClickListener {
            searchBinding.tvSearch.visibility = View.GONE
        }

        // When focus leaves and the query is empty, the view collapses and the hint label returns.
        // A non-empty query stays expanded.
        searchBinding.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus && searchBinding.searchView.query.toString().isNotNullOrEmpty().not()) {
                searchBinding.searchView.onActionViewCollapsed()
                searchBinding.tvSearch.visibility = View.VISIBLE
            }
        }
    }

    fun setupSortMenu() {
        // Anchored to the sort row. Its item clicks go to onSortItemClick.
        sortMenu = PopupMenu(requireContext(), sectionBinding.llSortType).apply {
            inflate(R.menu.menu_sort)
            setOnMenuItemClickListener { item -> onSortItemClick(item) }
        }
    }

    fun showSortMenu() {
        sortMenu?.show()
    }

    fun showAddSheet() {
        // Runs only when the host allows actions. The external-link entry is listed first and only
        // at a batch's top level with no link yet. Folder, image and document follow. Their type
        // numbers 1–4 are matched in onBottomSheetItemClick.
        listener?.takeIf { it.canPerformActions() }?.let {
            val items: ArrayList<MyBottomSheetDTO> = ArrayList()

            if (!isFreeResource && folderId == 0) {
                val link = studyMaterialModel
                if (link == null || TextUtils.isEmpty(link.getBatchStudyMaterialUrl())) {
                    items.add(
                        MyBottomSheetDTO(
                            getString(R.string.label_study_material_add_external_link),
                            R.drawable.ic_link,
                            4
                        )
                    )
                }
            }

            items.add(
                MyBottomSheetDTO(
                    getString(R.string.label_study_material_add_new_folder),
                    R.drawable.ic_folder_plus,
                    1
                )
            )

            items.add(
                MyBottomSheetDTO(
                    getString(R.string.label_upload_image),
                    R.drawable.ic_upload_image,
                    2
                )
            )

            items.add(
                MyBottomSheetDTO(
                    getString(R.string.label_study_material_upload_document),
                    R.drawable.ic_upload_documents,
                    3
                )
            )

            bottomSheet?.showOptions(items, "ADD_STUDY_MATERIAL_SHEET")
        }
    }

    fun bindClickListeners() {
        // Each click goes to a small handler that ignores the view.
        headerBinding.ivAdd.setOnClickListener { onAddClick(it) }
        searchBinding.llSearch.setOnClickListener { onSearchButtonClick(it) }
        sectionBinding.llSortType.setOnClickListener { onSortClick(it) }
        sectionBinding.llFilter.setOnClickListener { onFilterClick(it) }
    }

    // data
    fun fetchData(isRefresh: Boolean) {
        // isRefresh false asks for the next page. Its rows are appended because onFolderResult
        // clears the adapter only on refresh.
        viewModel.fetchFolderContent(isRefresh, getFilterTag(), searchQuery, sortKey)
    }

    fun bindFolderContent(content: MultilevelFolderResponse.MultilevelFolder?) {
        // Permission and editability are pushed to the adapter on every bind, so changes made
        // since setUp apply to new rows.
        folderAdapter?.setStoragePermission(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        folderAdapter?.setEditable(
            if (isFreeResource) viewModel.isTutor() && viewModel.hasResourcePermission()
            else viewModel.canManageBatch(batch, coownerSettings)
        )

        // The search query is handed to the adapter together with the rows.
        folderAdapter?.addFolders(content?.getFolders(), searchQuery)
        folderAdapter?.addAttachments(content?.getAttachments(), searchQuery)
        studyMaterialModel = content?.getStudyMaterialUrl()

        // Empty means the adapter has no rows, counting rows kept from earlier pages, and there is
        // no link URL.
        if ((folderAdapter?.itemCount ?: 0) < 1 &&
            (studyMaterialModel == null || TextUtils.isEmpty(studyMaterialModel?.getBatchStudyMaterialUrl()))
        ) {
            searchBinding.root.visibility = View.GONE
            viewBinding.llNoData.visibility = View.VISIBLE
            sectionBinding.root.visibility = View.GONE

            // Unlike setUp, batch mode also requires isTutor here.
            val canAdd = if (isFreeResource)
                viewModel.isTutor() && viewModel.hasResourcePermission()
            else
                viewModel.isTutor() && viewModel.canManageBatch(batch, coownerSettings)

            if (canAdd) {
                viewBinding.llAddHint.visibility = View.VISIBLE
                headerBinding.root.visibility = View.VISIBLE
            } else {
                viewBinding.tvNoData.setText(R.string.not_study_material)
                viewBinding.llAddHint.visibility = View.GONE
                headerBinding.root.visibility = View.GONE
            }

            // With a filter active the search bar stays visible so the user can change it. The
            // title is assigned twice, and the second value, formatted with Locale.ENGLISH, is the
            // one shown.
            if (isFilterApplied) {
                searchBinding.root.visibility = View.VISIBLE
                content?.let {
                    sectionBinding.tvTitle.text = getString(
                        R.string.total_x,
                        (it.getFoldersCount() + it.getAttachmentsCount())
                    )
                    sectionBinding.tvTitle.text = String.format(
                        Locale.ENGLISH,
                        getString(R.string.total_folder_count),
                        (it.getFoldersCount() + it.getAttachmentsCount())
                    )
                }
            }

            // A non-empty search turns the empty message into "no results" and keeps the search
            // bar visible.
            if (searchQuery.isNotNullOrEmpty()) {
                viewBinding.tvNoData.setText(R.string.no_results_found)
                searchBinding.root.visibility = View.VISIBLE
            } else {
                viewBinding.tvNoData.setText(R.string.not_study_material)
            }
        } else {
            searchBinding.root.visibility = View.VISIBLE

            content?.let {
                // The link counts as one item. Example: 2 folders, 3 attachments and a link at a
                // batch's top level give a total of 6.
                val studyMatCount =
                    if (!isFreeResource && folderId == 0 && studyMaterialModel != null && !TextUtils.isEmpty(
                            studyMaterialModel?.getBatchStudyMaterialUrl()
                        )
                    ) 1 else 0

                sectionBinding.tvTitle.text = getString(
                    R.string.total_x,
                    (studyMatCount + it.getFoldersCount() + it.getAttachmentsCount())
                )
            }

            viewBinding.llNoData.visibility = View.GONE
            sectionBinding.root.visibility = View.VISIBLE

            val canAdd = if (isFreeResource)
                viewModel.isTutor() && viewModel.hasResourcePermission()
            else
                viewModel.isTutor() && viewModel.canManageBatch(batch, coownerSettings)

            if (canAdd) headerBinding.root.visibility = View.VISIBLE
            else headerBinding.root.visibility = View.GONE
        }

        // The link card appears only at a batch's top level with a non-empty URL. It hides the
        // no-data panel and keeps search visible.
        if (!isFreeResource && folderId == 0 && studyMaterialModel?.getBatchStudyMaterialUrl()
                ?.isNotEmpty() == true
        ) {
            viewBinding.llExternalLink.visibility = View.VISIBLE

            viewBinding.tvLinkUrl.text = studyMaterialModel?.getBatchStudyMaterialUrl()
            viewBinding.tvLinkName.text = studyMaterialModel?.getName()
            viewBinding.tvCreatedBy.text = getString(
                R.string.by_created_name,
                studyMaterialModel?.getCreatedByName()
            )

            viewBinding.llNoData.visibility = View.GONE
            searchBinding.root.visibility = View.VISIBLE
        } else {
            viewBinding.llExternalLink.visibility = View.GONE
        }
    }

    // folder interactions
    fun confirmDeleteFolder(folderModel: FolderModel) {
        // Shown on the activity's fragment manager, while the attachment dialogs use
        // childFragmentManager.
        val deleteDialog = ConfirmationDialog.newInstance(
            getString(R.string.cancel),
            getString(R.string.delete),
            getString(R.string.delete_folder),
            null
        )
        deleteDialog.setListener(DeleteFolderCallback(deleteDialog, this, folderModel))
        deleteDialog.show(requireActivity().supportFragmentManager, ConfirmationDialog.TAG)
    }

    /**
     * A folder click asks to delete that folder, but only when the host allows actions.
     */
    override fun onFolderClick(folderModel: FolderModel) {
        listener?.takeIf { it.canPerformActions() }?.let {
            confirmDeleteFolder(folderModel)
        }
    }

    override fun onFolderOpen(folderModel: FolderModel) {
        listener?.takeIf { it.canPerformActions() }?.let {
            // Camera and storage permission are both needed to open a subfolder. The activity for
            // the subfolder gets the same mode, batch and co-owner settings. A RESULT_OK under 456
            // refetches this list.
            if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startActivityForResult(
                    Intent(requireContext(), StudyMaterialActivity::class.java)
                        .putExtra("PARAM_FOLDER_NAME", folderModel.getName())
                        .putExtra("PARAM_ID", folderModel.getId())
                        .putExtra("param_batch_details", batch)
                        .putExtra("param_coowner_settings", coownerSettings)
                        .putExtra("PARAM_IS_FREE_RESOURCE", isFreeResource),
                    456
                )
                requireActivity().overridePendingTransition(
                    R.anim.anim_enter_from_right,
                    R.anim.anim_exit_to_left
                )
            } else {
                // onPermissionResult has no branch for request code 1, so after granting, the user
                // has to tap the folder again.
                requestPermissions(
                    1,
                    *viewModel.getPermissionRequests(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                )
            }
        }
    }

    override fun onFolderEdit(folderModel: FolderModel) {
        listener?.takeIf { it.canPerformActions() }?.let {
            // Opens the folder editor in type 4 mode with this folder's values.
            openNewFolder(4, folderModel)
        }
    }

    // attachments interactions
    fun renameAttachment(attachment: Attachment, position: Int) {
        // Splits at the last dot: "notes.v2.pdf" gives name "notes.v2" and suffix ".pdf". A name
        // with no dot keeps the whole name and an empty suffix. Only the base name is offered for
        // editing.
        val name: String = if (attachment.getFileName().contains(".")) {
            attachment.getFileName()
                .substring(0, attachment.getFileName().lastIndexOf("."))
        } else {
            attachment.getFileName()
        }

        val suffix: String = if (attachment.getFileName().contains(".")) {
            attachment.getFileName().substring(attachment.getFileName().lastIndexOf("."))
        } else {
            ""
        }

        val dialog = TextInputDialog.newInstance(
            getString(R.string.enter_file_name),
            getString(R.string.cancel),
            getString(R.string.rename),
            getString(R.string.please_enter_name_here),
            false,
            name
        )
        // The row position travels with the rename so onRenameResult can update that row.
        dialog.setListener(RenameAttachmentCallback(dialog, this, attachment, suffix, position))
        dialog.show(childFragmentManager, TextInputDialog.TAG)
    }

    fun confirmDeleteAttachment(attachment: Attachment) {
        val deleteDialog = ConfirmationDialog.newInstance(
            getString(R.string.cancel),
            getString(R.string.delete),
            getString(R.string.delete_the_attachment),
            null
        )
        deleteDialog.setListener(DeleteAttachmentCallback(deleteDialog, this, attachment))
        deleteDialog.show(childFragmentManager, ConfirmationDialog.TAG)
    }

    // Guests are sent to login instead of acting on the content
    fun createFolderListener(): FolderAdapter.FolderListener {
        // Opening or requesting permission leads to login. Edit, delete and click callbacks do
        // nothing, and the name count is always 0.
        return object : FolderAdapter.FolderListener {
            override fun onPermissionRequested() {
                openLogin()
            }

            /**
             * Opens login each time it is asked, then reports the action as blocked.
             */
            override fun isActionBlocked(): Boolean {
                openLogin()
                return true
            }

            override fun getBatchTitle(): String = this@StudyMaterialFragment.getBatchTitle()

            override fun onFolderOpen(folderModel: FolderModel) {
                openLogin()
            }

            override fun onAttachmentNameUpdated(name: String) {}

            override fun onAttachmentClick(attachment: Attachment) {}

            override fun onAttachmentEdit(attachment: Attachment, position: Int) {}

            override fun onFolderClick(folderModel: FolderModel) {}

            override fun onFolderEdit(folderModel: FolderModel) {}

            override fun onMenuHidden() {}

            override fun getAttachmentCountByName(name: String): Int = 0
        }
    }

    /* =====================================================
       FOLDER ADAPTER CALLBACKS
       ===================================================== */

    override fun onMenuHidden() {}

    /**
     * Non-guests are never blocked at this level. Action gating is done through the host's
     * canPerformActions.
     */
    override fun isActionBlocked(): Boolean = false

    override fun onRetry() {
        fetchData(true)
        // setRefreshed is BaseFragment state, set after the refetch is requested.
        setRefreshed(true)
    }

    override fun onPermissionRequested() {
        checkStoragePermission()
    }

    /**
     * The batch code, or a fixed label in free mode. It is sent as the tracking batchCode and used
     * by filterTags.
     */
    override fun getBatchTitle(): String = batch?.getBatchCode() ?: "Free Study Material "

    override fun onAttachmentClick(attachment: Attachment) {
        // A click on an attachment opens the delete confirmation.
        confirmDeleteAttachment(attachment)
    }

    override fun onAttachmentEdit(attachment: Attachment, position: Int) {
        renameAttachment(attachment, position)
    }

    override fun getAttachmentCountByName(name: String): Int {
        return viewModel.attachmentRepository.getAttachmentCount(name)
    }

    override fun onAttachmentNameUpdated(name: String) {
        // Adds one to the stored count for that name, e.g. a count of 2 becomes 3. The count is
        // kept in the view model's attachmentRepository.
        viewModel.attachmentRepository.setAttachmentCount(name, getAttachmentCountByName(name) + 1)
    }

    override fun onBottomSheetItemClick(data: MyBottomSheetDTO, type: String?) {
        // Only the add sheet is handled, and it is dismissed before acting. Without camera and
        // storage permission, the image and document requests use 2346 and 2345, so a grant opens
        // the matching picker. Folder creation uses request code 1, which has no resume branch.
        if (type == "ADD_STUDY_MATERIAL_SHEET") {
            bottomSheet?.dismiss()
            when (data.type) {
                1 -> {
                    if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        openNewFolder(1, null)
                    } else {
                        requestPermissions(
                            1,
                            *viewModel.getPermissionRequests(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                            )
                        )
                    }
                }

                2 -> {
                    if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        pickImages()
                    } else {
                        requestPermissions(
                            2346,
                            *viewModel.getPermissionRequests(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                            )
                        )
                    }
                }

                3 -> {
                    if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        pickDocuments()
                    } else {
                        requestPermissions(
                            2345,
                            *viewModel.getPermissionRequests(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                            )
                        )
                    }
                }

                // Opens the link dialog empty and in add mode.
                4 -> showLinkDialog("", false)
            }
        }
    }

    fun openNewFolder(type: Int, folderModel: FolderModel?) {
        // Type 1 creates a folder under the current one. Type 4 edits an existing folder, with
        // parent -1 and the folder's id, name and tags. Both use request 123, whose RESULT_OK
        // refetches. Batch id is -1 without a batch. Any other type does nothing.
        when (type) {
            1 -> {
                startActivityForResult(
                    Intent(requireActivity(), NewFolderActivity::class.java)
                        .putExtra("PARAM_TYPE", 1)
                        .putExtra("PARAM_BATCH_RESOURCE_ID", batch?.getBatchId() ?: -1)
                        .putExtra("PARAM_PARENT_FOLDER", folderId),
                    123
                )
            }

            4 -> {
                startActivityForResult(
                    Intent(requireActivity(), NewFolderActivity::class.java)
                        .putExtra("PARAM_TYPE", 4)
                        .putExtra("PARAM_BATCH_RESOURCE_ID", batch?.getBatchId() ?: -1)
                        .putExtra("PARAM_PARENT_FOLDER", -1)
                        .putExtra("PARAM_ID", folderModel?.getId())
                        .putExtra("PARAM_NAME", folderModel?.getName())
                        .putParcelableArrayListExtra("PARAM_TAGS", folderModel?.getTags()),
                    123
                )
            }
        }
    }

    fun showOptionsMenu() {
        listener?.takeIf { it.canPerformActions() }?.let {
            // Uses the platform PopupMenu anchored to the options icon. It is reused as an
            // edit/delete menu for the external link.
            val popupMenu = android.widget.PopupMenu(requireContext(), viewBinding.ivOptions)
            popupMenu.menuInflater.inflate(R.menu.menu_two_options, popupMenu.menu)
            popupMenu.menu.findItem(R.id.option_1).setTitle(R.string.edit)
            popupMenu.menu.findItem(R.id.option_2).setTitle(R.string.delete)
            popupMenu.setOnMenuItemClickListener { menuItem -> onOptionsItemClick(this, menuItem) }
            popupMenu.show()
        }
    }

    fun showLinkDialog(url: String, isEdit: Boolean) {
        // Prefilled with url, which is empty when adding. AddLinkCallback sends the entered value
        // with isEdit.
        val dialog = TextInputDialog.newInstance(
            getString(R.string.enter_study_material_link),
            getString(R.string.cancel),
            getString(R.string.save),
            getString(R.string.please_url_here),
            false,
            url
        )
        dialog.setListener(AddLinkCallback(dialog, this, url, isEdit))
        dialog.show(childFragmentManager, TextInputDialog.TAG)
    }

    // permission result callback
    override fun onPermissionResult(requestCode: Int, granted: Boolean) {
        // A denial shows a toast whatever the request was. A grant resumes only requests 2345,
        // 2346 and 2347.
        if (!granted) {
            showToast(getString(R.string.camera_and_storage_permission_required_for_viewing_resources))
        } else {
            when (requestCode) {
                2345 -> pickDocuments()
                2346 -> pickImages()
                2347 -> folderAdapter?.setStoragePermission(true)
            }
        }
    }

    /* =====================================================
       LIVEDATA OBSERVERS
       ===================================================== */

    fun onFolderResult(data: Resource<*>) {
        // Success data is a Pair of the folder content and the isRefresh flag. true clears the
        // rows so the bind replaces them. Otherwise the page is appended.
        when (data.status) {
            ResourceState.LOADING -> showRefresh()

            ResourceState.SUCCESS -> {
                hideRefresh()

                val folderData = data.data as Pair<*, *>?
                val isRefresh = folderData?.second == true
                if (isRefresh) folderAdapter?.clearItems()

                bindFolderContent(folderData?.first as MultilevelFolderResponse.MultilevelFolder?)
            }

            ResourceState.ERROR -> {
                hideRefresh()
                showError(data.error)
            }

            else -> Unit
        }
    }

    /**
     * Success data is a Pair of the saved link and the edit flag. An empty link is the delete
     * case, which onOptionsItemClick sends as "". After the message, the list is fetched again so
     * the link card updates.
     */
    fun onLinkResult(data: Resource<*>) {
        when (data.status) {
            ResourceState.LOADING -> showLoading()

            ResourceState.SUCCESS -> {
                hideLoading()

                val linkData = data.data as Pair<*, *>?
                val linkValue = linkData?.first as String?

                if (linkValue.isNotNullOrEmpty()) {
                    if (linkData?.second == true) {
                        showMessage(R.string.external_link_edited_successfully)
                    } else {
                        showMessage(R.string.external_link_added_successfully)
                    }
                } else {
                    showMessage(R.string.external_link_deleted)
                }

                fetchData(true)
                notifyDataChanged()
            }

            ResourceState.ERROR -> {
                hideLoading()
                showError(data.error)
            }

            else -> Unit
        }
    }

    /**
     * Tags fetched by filterTags are merged with the local selection, then the selector opens. A
     * null list gives an empty one.
     */
    fun onTagsResult(resource: Resource<*>) {
        when (resource.status) {
            ResourceState.LOADING -> showLoading()

            ResourceState.SUCCESS -> {
                hideLoading()

                val tagList = resource.data as TagsListModel.TagsList?
                val tags = tagList?.getList() ?: ArrayList()
                onTagsSelected(tags)
            }

            ResourceState.ERROR -> {
                hideLoading()
                showError(resource.error)
            }

            else -> Unit
        }
    }

    /**
     * A successful create reloads the list from the start.
     */
    fun onCreateResult(data: Resource<*>) {
        when (data.status) {
            ResourceState.LOADING -> showLoading()

            ResourceState.SUCCESS -> {
                hideLoading()
                fetchData(true)
            }

            ResourceState.ERROR -> {
                hideLoading()
                showError(data.error)
            }

            else -> Unit
        }
    }

    fun onDeleteResult(data: Resource<*>) {
        // No branch shows a progress dialog. Every status, including loading, dismisses it through
        // hideProgress.
        when (data.status) {
            ResourceState.SUCCESS -> {
                hideProgress()
                fetchData(true)
            }

            ResourceState.ERROR -> {
                hideProgress()
                showError(data.error)
            }

            else -> hideProgress()
        }
    }

    /**
     * A successful refresh reloads the list from the start through refreshList.
     */
    fun onRefreshResult(data: Resource<*>) {
        when (data.status) {
            ResourceState.LOADING -> showLoading()

            ResourceState.SUCCESS -> {
                hideLoading()
                refreshList()
            }

            ResourceState.ERROR -> {
                hideLoading()
                showError(data.error)
            }

            else -> Unit
        }
    }

    fun onRenameResult(data: Resource<*>) {
        when (data.status) {
            ResourceState.LOADING -> showLoading()

            ResourceState.SUCCESS -> {
                hideLoading()

                // With no rename model in the result, the handler stops after hiding the loader.
                // Otherwise the row at the returned position gets the new name.
                val renameModel = data.data as ResourceRenameModel? ?: return

                folderAdapter?.updateName(
                    renameModel.getUpdatedName(),
                    renameModel.getRenamedItemPosition()
                )
                showToast(renameModel.getResponseMessage())
            }

            ResourceState.ERROR -> {
                hideLoading()
                showError(data.error)
            }

            else -> Unit
        }
    }

    fun subscribeToEvents() {
        // The listener at the end of this method updates batch codes from BatchCodeEvent.
        // onDestroy disposes the stored subscription.
        subscription = CompositeDisposable()
        val app = requireActivity().getApplicationContext() as ValmeraApplication
        subscription = app.rxBus.toObservable()
            .subscribe { data -> onBatchEvent(data) }
    }

    fun initViewModel(root: View) {
        // Injection runs first because vmFactory comes from it. The view model is scoped to this
        // fragment.
        fragmentComponent.inject(this)
        setRootView(root as ViewGroup)
        viewModel = ViewModelProvider(this, vmFactory)
            .get(StudyMaterialViewModel::class.java)
    }

    /* =====================================================
       DIALOG CALLBACKS
       ===================================================== */

    class AddLinkCallback(
        private val dialog: TextInputDialog,
        private val fragment: StudyMaterialFragment,
        private val link: String,
        private val isEdit: Boolean
    ) : TextInputListener {

        override fun onPositiveClick(value: String) {
            if (value.isNotNullOrEmpty()) {
                fragment.apply {
                    if (viewModel.isTutor()) trackEvent(
                        "Batch study material added",
                        getBatchTitle(),
                        "link",
                        value,
                        -1
                    )
                    viewModel.updateStudyMaterialLink(
                        batch?.getBatchCode(),
                        value,
                        isEdit
                    )
                }
                dialog.setInputText("")
                dialog.dismiss()
            }
        }

        override fun onNegativeClick(value: String) {
            dialog.setInputText("")
            dialog.dismiss()
        }
    }

    /**
     * Confirming asks the view model to delete the folder by id and closes the dialog.
     * onDeleteResult reloads the list.
     */
    class DeleteFolderCallback(
        private val dialog: ConfirmationDialog,
        private val fragment: StudyMaterialFragment,
        private val model: FolderModel
    ) : ConfirmListener {

        override fun onConfirm() {
            fragment.viewModel.deleteFolder(model.getId())
            dialog.dismiss()
        }

        override fun onCancel() {
            dialog.dismiss()
        }
    }

    /**
     * Confirming asks the view model to delete the attachment and closes the dialog.
     * onDeleteResult reloads the list.
     */
    class DeleteAttachmentCallback(
        private val dialog: ConfirmationDialog,
        private val fragment: StudyMaterialFragment,
        private val attachment: Attachment
    ) : ConfirmListener {

        override fun onConfirm() {
            fragment.viewModel.deleteAttachment(attachment)
            dialog.dismiss()
        }

        override fun onCancel() {
            dialog.dismiss()
        }
    }

    /**
     * The saved name is the entered base name plus the suffix kept by renameAttachment, e.g.
     * "week1" + ".pdf".
     */
    class RenameAttachmentCallback(
        private val dialog: TextInputDialog,
        private val fragment: StudyMaterialFragment,
        private val attachment: Attachment,
        private val suffix: String,
        private val position: Int
    ) : TextInputListener {

        override fun onPositiveClick(value: String) {
            fragment.apply {
                viewModel.renameFile(
                    attachment.getId(),
                    value + suffix,
                    position
                )
            }
            dialog.dismiss()
        }

        override fun onNegativeClick(value: String) {
            dialog.setInputText("")
            dialog.dismiss()
        }
    }

    fun observeViewModel() {
        // Each LiveData goes to one handler. The observers are bound to the fragment's lifecycle,
        // not the view's.
        viewModel.folderContentLiveData.observe(this) { data -> onFolderResult(data) }
        viewModel.linkLiveData.observe(this) { data -> onLinkResult(data) }
        viewModel.deleteLiveData.observe(this) { data -> onDeleteResult(data) }
        viewModel.createLiveData.observe(this) { data -> onCreateResult(data) }
        viewModel.refreshLiveData.observe(this) { data -> onRefreshResult(data) }
        viewModel.tagsLiveData.observe(this) { data -> onTagsResult(data) }
        viewModel.renameLiveData.observe(this) { data -> onRenameResult(data) }
    }

    fun mergeTags(tempTags: ArrayList<NameId>) {
        // Server tags are keyed by id, so a duplicate id keeps the last one. Selected flags from
        // the previous selection are copied onto matching server tags. Selected tags the server no
        // longer returns are dropped. The result follows SparseArray's ascending id order.
        // Example: server [3, 1] with 1 and 5 selected gives [1 (selected), 3].
        val cache = SparseArray<NameId>()

        for (serverTag in tempTags) {
            cache.put(serverTag.getId(), serverTag)
        }

        for (selectedTag in selectedTags) {
            if (selectedTag.isSelected()) {
                val serverTag = cache.get(selectedTag.getId(), null) ?: continue
                serverTag.setIsSelected(true)
            }
        }

        val mergedTags = ArrayList<NameId>()
        for (i in 0 until cache.size()) {
            mergedTags.add(cache.valueAt(i))
        }

        selectedTags = mergedTags
    }

    fun onTagsSelected(tempTags: ArrayList<NameId>) {
        mergeTags(tempTags)
        openTagSelector()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes map as follows: 456 (subfolder screen) and 123 (folder editor) refetch on
        // RESULT_OK. The photo and document pickers fill attachments and upload them. 1234 applies
        // the chosen tags.
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == 456 && resultCode == Activity.RESULT_OK -> {
                fetchData(true)
            }

            requestCode == 123 && resultCode == Activity.RESULT_OK -> {
                fetchData(true)
            }

            requestCode == 233 -> {
                if (resultCode == Activity.RESULT_OK &&
                    data != null &&
                    data.getStringArrayListExtra("SELECTED_PHOTOS") != null &&
                    (data.getStringArrayListExtra("SELECTED_PHOTOS")?.size ?: 0) > 0
                ) {
                    if (viewModel.isTutor()) trackEvent(
                        "Batch study material added",
                        getBatchTitle(),
                        "Photo",
                        "",
                        -1
                    )
                    val selectedPhotos =
                        data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")

                    // Clearing first means this upload sends only the new pick. Unsaved leftovers
                    // from an earlier run are dropped.
                    attachments.clear()
                    if (selectedPhotos != null) {
                        for (uri in selectedPhotos) {
                            attachments.add(FileUtils.createAttachment(uri.toString(), requireContext()))
                        }
                        uploadAttachments()
                    }
                }
            }

            requestCode == 234 -> {
                if (resultCode == Activity.RESULT_OK &&
                    data != null &&
                    data.getStringArrayListExtra("SELECTED_DOCS") != null &&
                    (data.getStringArrayListExtra("SELECTED_DOCS")?.size ?: 0) > 0
                ) {
                    if (viewModel.isTutor()) trackEvent(
                        "Batch study material added",
                        getBatchTitle(),
                        "Document",
                        "",
                        -1
                    )
                    val selectedDocs =
                        data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")

                    attachments.clear()
                    if (selectedDocs != null) {
                        for (uri in selectedDocs) {
                            attachments.add(FileUtils.createAttachment(uri.toString(), requireContext()))
                        }
                        uploadAttachments()
                    }
                }
            }

            requestCode == 1234 && resultCode == Activity.RESULT_OK -> {
                val tempTags =
                    data?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS") ?: ArrayList()

                // The returned list replaces the selection, and the list is reloaded with the new
                // filter. The filter flag and icon are then set from whether any returned tag is
                // selected.
                selectedTags = tempTags
                setSelectedTags(tempTags)
                refreshList()

                isFilterApplied = false
                for (tag in selectedTags) {
                    if (tag.isSelected()) {
                        isFilterApplied = true
                        break
                    }
                }

                if (isFilterApplied) {
                    sectionBinding.ivFilter.setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke)
                } else {
                    sectionBinding.ivFilter.setBackgroundResource(R.drawable.ic_filter_outline)
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the receiver added in setUp, clears listener so getFilterTag returns null,
        // and disposes both rx holders.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(uploadReceiver)
        listener = null

        if (subscription?.isDisposed == false) subscription?.dispose()
        if (disposables?.isDisposed == false) disposables?.dispose()

        super.onDestroy()
    }

    /**
     * canPerformActions gates every add, open, edit and delete action. refreshContent is called
     * once at the end of setUp.
     */
    interface OnFragmentInteractionListener {
        fun canPerformActions(): Boolean
        fun refreshContent()
    }

    /**
     * Any broadcast with the registered action reloads the list from the start.
     */
    private val uploadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            fetchData(true)
        }
    }

    // Click handlers
    fun onAddClick(
        ignored: View
    ) {
        showAddSheet()
    }

    fun onSearchButtonClick(
        ignored: View
    ) {
        onSearchClicked()
    }

    fun onSearchClicked() {
        // Expands the SearchView only when it is collapsed and hides the hint label. An open
        // search is left as it is.
        if (searchBinding.searchView.isIconified) {
            searchBinding.tvSearch.visibility = View.GONE
            searchBinding.searchView.isIconified = false
        }
    }

    fun onSortClick(
        ignored: View
    ) {
        showSortMenu()
    }

    fun onFilterClick(ignored: View) {
        filterTags()
    }

    fun onOptionsClick(
        ignored: View
    ) {
        showOptionsMenu()
    }

    fun onLinkClick(
        ignored: View
    ) {
        // Opens the link in the in-app web view only when a URL is present.
        if (!TextUtils.isEmpty(
                studyMaterialModel?.getBatchStudyMaterialUrl()
            )
        ) {
            val intent = Intent(
                requireActivity(),
                CommonWebViewActivity::class.java
            )
            intent.putExtra(
                "PARAM_URL",
                studyMaterialModel?.getBatchStudyMaterialUrl()
            )
            startActivity(intent)
        }
    }

    fun onSortItemClick(
        item: MenuItem
    ): Boolean {
        return when (item.itemId) {
            R.id.sort_option_recently_added -> {
                sortKey = Analytics.SortOption.CREATED_AT.value
                fetchData(true)
                true
            }

            R.id.sort_option_name -> {
                sortKey =
                    if (isFreeResource) Analytics.SortOption.NAME.value else Analytics.SortOption.TITLE.value
                fetchData(true)
                true
            }

            else -> false
        }
    }

    fun onQueryChanged(query: String?) {
        // An empty string is stored too, so clearing the search reloads without a query.
        searchQuery = query
        fetchData(true)
    }

    fun onError(obj: Throwable) {
        obj.printStackTrace()
    }

    fun onListScrolled() {
        val view = viewBinding.nestedScrollView.findViewById<View>(R.id.rv_study_material)
        // Paging fires only when the scroll position is exactly at the list's bottom. Example:
        // bottom 2400, height 800 and scrollY 1600 give 0. The loading check stops repeated scroll
        // events from starting duplicate page loads.
        val diff = view.bottom - (viewBinding.nestedScrollView.height + viewBinding.nestedScrollView.scrollY)

        if (diff == 0 && !viewModel.isLoading() && viewModel.hasMoreData()) {
            fetchData(false)
        }
    }

    fun onBatchEvent(obj: Any?) {
        // Only batch mode takes the new code. Link updates and tracking then use it.
        if (obj is BatchCodeEvent && !isFreeResource) {
            batch?.setBatchCode(obj.batchCode)
        }
    }

    fun onRefreshSwipe() {
        // The spinner is turned off at once. The refresh's loading state turns it back on through
        // showRefresh.
        viewBinding.swipeRefreshLayout.isRefreshing = false
        refreshList()
    }

    fun onOptionsItemClick(
        fragment: StudyMaterialFragment,
        item: MenuItem
    ): Boolean {
        // Edit opens the link dialog prefilled in edit mode. Remove saves an empty link after
        // confirmation, which onLinkResult reports as deleted. Every item returns true.
        when (item.itemId) {
            R.id.option_1 -> {
                val currentUrl = studyMaterialModel?.getBatchStudyMaterialUrl() ?: ""
                fragment.showLinkDialog(currentUrl, true)
            }

            R.id.option_2 -> {
                ConfirmDialog(
                    fragment.requireContext(),
                    3,
                    R.drawable.ic_delete_dialog,
                    fragment.getString(R.string.remove_confirmation),
                    fragment.getString(R.string.are_you_sure_wanna_remove_external_link),
                    fragment.getString(R.string.yes_remove),
                    object : ConfirmDialog.OnConfirmListener {
                        override fun onActionClick(mode: Int) {
                            fragment.viewModel.updateStudyMaterialLink(fragment.batch?.getBatchCode(), "", false)
                        }

                        override fun onDismissClick(mode: Int) = Unit
                    },
                    true,
                    fragment.getString(R.string.cancel_caps),
                    true
                ).show()
            }
        }
        return true
    }

    fun filterTags() {
        // Tags are fetched for the batch code, or with an empty title in free mode. The result
        // goes through onTagsResult to mergeTags and then the selector.
        viewModel.fetchTags(if (isFreeResource) "" else getBatchTitle())
    }
}
