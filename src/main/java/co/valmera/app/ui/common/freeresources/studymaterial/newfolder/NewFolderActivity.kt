/*
 * Shows a form to create or edit a folder, and the integer in PARAM_TYPE chooses the action: 1–3
 * create a folder, video folder or subfolder, and 4–6 update the same kinds. onCreate copies the
 * intent extras into NewFolderViewModel and fills the views from it, then observes five view-model
 * states that drive the loading indicator and the way the activity ends. Tag choice is a round
 * trip: the fetched tags are marked, SelectTagsActivity is launched with them, and the picked list
 * is written back into the view model and the label. Each successful save finishes with RESULT_OK,
 * and the tags-only save also returns the folder name and the selected tags.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.jrf.R
import app.module.core.databinding.NewFolderBinding
import co.valmera.app.ui.base.ActivityState
import app.module.core.ui.base.ResourceState
import app.module.core.ui.common.resources.folders.newfolder.NewFolderViewModel
import app.module.core.utils.Analytics
import app.module.core.utils.joinNames

class NewFolderActivity : BaseActivity() {
    /**
     * This is registered as a property initializer so it exists before the activity starts, as
     * registerForActivityResult requires, and each result goes to onTagsResult.
     */
    var folderTagsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onTagsResult(it)
    }

    lateinit var binding: NewFolderBinding
    lateinit var viewModel: NewFolderViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = NewFolderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this, vmFactory)[NewFolderViewModel::class.java]

        // inject dependencies
        injectDependencies()

        // Without a type there is no way to choose an action, so the screen shows an error and
        // closes, and the return keeps the view setup below from running.
        if (!intent.hasExtra("PARAM_TYPE")) {
            showErrorToast(R.string.error_loading)
            finish()
            return
        }

        viewModel.setType(intent.getIntExtra("PARAM_TYPE", -1))

        // Edit data is loaded only when name, tags and id are all present, otherwise the form
        // starts empty, and a null tag list becomes an empty list.
        if (intent.hasExtra("PARAM_NAME") && intent.hasExtra("PARAM_TAGS") && intent.hasExtra("PARAM_ID")) {
            viewModel.setId(intent.getIntExtra("PARAM_ID", -1))
            viewModel.setFolderName(intent.getStringExtra("PARAM_NAME"))
            viewModel.setInitialTags(intent.getParcelableArrayListExtra("PARAM_TAGS") ?: arrayListOf())
        }

        // A missing parent id stays -1, which onStudyFolderAdded reads as a top-level folder.
        viewModel.setParentFolderId(intent.getIntExtra("PARAM_PARENT_FOLDER", -1))
        viewModel.setBatchResource(intent.getStringExtra("PARAM_BATCH_RESOURCE"))
        viewModel.setBatchResourceId(intent.getIntExtra("PARAM_BATCH_RESOURCE_ID", -1))

        // This must follow the setters above, because setupViews reads the type, the name and the
        // initial tags from the view model.
        setupViews()
        observeViewModel()
    }

    fun observeViewModel() {
        // In every observer LOADING shows the spinner, SUCCESS ends the screen and ERROR only
        // hides the spinner and keyboard here, and any other status is ignored.
        viewModel.studyFolderState.observe(this) {
            when (it.status) {
                ResourceState.LOADING -> showLoading()
                ResourceState.SUCCESS -> {
                    hideLoading()
                    hideKeyboard()
                    onStudyFolderAdded()
                }
                ResourceState.ERROR -> {
                    hideLoading()
                    hideKeyboard()
                }
                else -> {}
            }
        }

        viewModel.batchSubfolderState.observe(this) {
            when (it.status) {
                ResourceState.LOADING -> showLoading()
                ResourceState.SUCCESS -> {
                    hideLoading()
                    hideKeyboard()
                    onBatchSubfolderAdded()
                }
                ResourceState.ERROR -> {
                    hideLoading()
                    hideKeyboard()
                }
                else -> {}
            }
        }

        // Unlike the two states above, failures here surface the error's localized message.
        viewModel.batchVideoFolderState.observe(this) {
            when (it.status) {
                ResourceState.LOADING -> showLoading()
                ResourceState.SUCCESS -> {
                    hideLoading()
                    hideKeyboard()
                    onBatchVideoFolderAdded()
                }
                ResourceState.ERROR -> {
                    hideLoading()
                    hideKeyboard()
                    showErrorMessage(it.error?.localizedMessage)
                }
                else -> {}
            }
        }

        // Success here means a save without a server action of its own, so the activity hands the
        // name and the chosen tags back to the caller.
        viewModel.folderWithTagsState.observe(this) {
            when (it.status) {
                ResourceState.LOADING -> showLoading()
                ResourceState.SUCCESS -> {
                    hideLoading()
                    hideKeyboard()
                    finishWithSelectedTags()
                }
                ResourceState.ERROR -> {
                    hideLoading()
                    hideKeyboard()
                    showErrorMessage(it.error?.localizedMessage)
                }
                else -> {}
            }
        }

        // Fetched tags go on to onTagsSelected, which opens the picker, and null data is treated
        // as an empty list.
        viewModel.tagsState.observe(this) {
            when (it.status) {
                ResourceState.LOADING -> showLoading()
                ResourceState.SUCCESS -> {
                    hideLoading()
                    onTagsSelected(it.data ?: arrayListOf())
                }
                ResourceState.ERROR -> {
                    hideLoading()
                    showErrorMessage(it.error?.localizedMessage)
                }
                else -> {}
            }
        }
    }

    override fun getActivityState(): ActivityState? {
        return viewModel.activityState
    }

    fun onBatchSubfolderAdded() {
        Analytics.logEvent("Batch videos subfolder added")
        Analytics.logEventWithContext(this@NewFolderActivity, "Batch videos subfolder added")
        setResult(RESULT_OK)
        finish()
    }

    fun onBatchVideoFolderAdded() {
        Analytics.logEvent("Batch videos subfolder added")
        Analytics.logEventWithContext(this@NewFolderActivity, "Batch videos subfolder added")
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Only the tags flagged selected are returned, so for tags A (selected) and B (not) the result
     * list is [A].
     */
    fun finishWithSelectedTags() {
        val selectedTags = ArrayList<NameId>()
        viewModel.tags.forEach {
            if (it.isSelected()) selectedTags.add(it)
        }
        setResult(RESULT_OK, Intent()
            .putExtra("PARAM_FOLDER_NAME", viewModel.folderName)
            .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", selectedTags)
        )
        finish()
    }

    fun onStudyFolderAdded() {
        // A parent id of -1, meaning none was passed at launch, logs the top-level event, and any
        // other value logs the subfolder event.
        if (viewModel.parentFolderId == -1) {
            Analytics.logEvent("Study material Video folder added")
            Analytics.logEventWithContext(this, "Study material Video folder added")
        } else {
            Analytics.logEvent("Video subfolder added")
            Analytics.logEventWithContext(this, "Video subfolder added")
        }
        setResult(RESULT_OK)
        finish()
    }

    fun openTagSelection() {
        val intent = Intent(this, SelectTagsActivity::class.java)
            .putExtra(SelectTagsActivity.PARAM_SHOW_ADD_OPTION, true)
            .putParcelableArrayListExtra("param_selectable_list", viewModel.tags)

        folderTagsLauncher.launch(intent)
    }

    override fun hideKeyboard() {
        val focusedView = currentFocus
        // With no focused view there is no window token to use, so nothing is hidden.
        if (focusedView != null) {
            val inputMethodManager = getSystemService(
                Activity.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                focusedView.windowToken, 0
            )
        }
    }

    fun injectDependencies() {
        getActivityComponent().inject(this)
    }

    fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)

        // The create types get the "new folder" title, and every other type value gets the edit
        // title.
        if (viewModel.type == 3 || viewModel.type == 1 || viewModel.type == 2)
            supportActionBar?.title = getString(R.string.new_folder)
        else
            supportActionBar?.title = getString(R.string.edit_folder)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setupViews() {
        setupToolbar()

        viewModel.folderName?.let { binding.etFolderName.setText(it) }

        // Initial tags are flagged selected so the label shows them and the picker later opens
        // with them checked.
        viewModel.initialTags.forEach {
            it.setIsSelected(true)
        }

        binding.tvCategories.text = viewModel.initialTags.joinNames()

        binding.btnCategories.setOnClickListener {
            // When no tags are loaded yet the picker is skipped and the view model's
            // saveWithoutTags is called instead.
            if (viewModel.tags.size > 0)
                openTagSelection()
            else
                viewModel.saveWithoutTags()
        }
    }

    private fun onTagsResult(activityResult: ActivityResult) {
        // A cancelled picker leaves the tags and label untouched, while an OK result without
        // PARAM_ITEMS sets an empty tag list.
        if (activityResult.resultCode == Activity.RESULT_OK){
            val items = activityResult.data?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS") ?: arrayListOf()
            viewModel.setTags(items)
            binding.tvCategories.text = viewModel.getTagsText()
        }
    }

    fun onTagsSelected(tags: ArrayList<NameId>) {
        // In create mode the fetched tags are used as they come, while in edit mode each fetched
        // tag whose id matches an initial tag is marked selected: with initial ids {3, 7} and
        // fetched ids 3, 5, 7, tags 3 and 7 open checked.
        if (viewModel.type == 1 || viewModel.type == 2 || viewModel.type == 3) {
            viewModel.setTags(tags)
            openTagSelection()
        } else {
            tags.forEach { tag ->
                viewModel.initialTags.forEach { initialTag ->
                    if (initialTag.id == tag.id) {
                        tag.setIsSelected(true)
                        return@forEach
                    }
                }
            }
            viewModel.setTags(tags)
            openTagSelection()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)

        val menuOption = menu?.findItem(R.id.option_1)
        // The update types 4–6 label the action Save, and all other types label it Add.
        if (viewModel.type == 4 || viewModel.type == 6 || viewModel.type == 5)
            menuOption?.setTitle(R.string.save)
        else
            menuOption?.setTitle(R.string.add)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else if (item.itemId == R.id.option_1) {
            // An empty name is rejected with a toast, and returning true consumes the click
            // without saving.
            if (binding.etFolderName.length() == 0) {
                showToast(getString(R.string.enter_folder_name))
                return true
            }

            viewModel.setFolderName(binding.etFolderName.text.toString())

            // Update calls pass whether any tags are loaded, so an empty list passes false, and a
            // type outside 1–6 does nothing.
            when(viewModel.type) {
                1 -> viewModel.createFolder()
                2 -> viewModel.createVideoFolder()
                3 -> viewModel.createSubFolder()
                4 -> viewModel.updateFolder(viewModel.tags.size > 0)
                5 -> viewModel.updateVideoFolder(viewModel.tags.size > 0)
                6 -> viewModel.updateSubFolder(viewModel.tags.size > 0)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
