/*
 * Adds a video link as a resource, using one action button for two steps whose label records which
 * step comes next. While the label is check_link, the button pulls a video id out of the typed
 * link and asks the view model for that video. A returned item fills a preview and switches the
 * label to add_resource, after which the button checks the title and passes the title and link to
 * the view model. Three view model LiveData streams drive the progress indicator, the preview, tag
 * loading and finishing with a result. Editing the link clears the preview and sends the flow back
 * to the check step.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.resources.YoutubeItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.jrf.R
import app.module.core.databinding.ActivityAddResourceBinding
import app.module.core.data.tracking.EventTracker
import co.valmera.app.ui.base.ActivityState
import app.module.core.ui.base.ResourceState
import app.module.core.ui.tutor.batchdetails.resources.addresource.AddResourceViewModel
import app.module.core.utils.Analytics
import app.module.core.utils.ErrorLogger
import app.module.core.utils.ImageUtils
import app.module.core.utils.LinkUtils

class AddResourceActivity : BaseActivity() {

    /**
     * Created in onCreate before setupViews and observeLiveData run, since both read it straight
     * away.
     */
    lateinit var viewModel: AddResourceViewModel
    lateinit var binding: ActivityAddResourceBinding

    /**
     * Registered as a property so it exists before the activity starts, as the activity result API
     * requires. Only RESULT_OK replaces the tags, and a missing list becomes empty; a cancelled
     * selection keeps the current tags.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val tags =
                result.data?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS")
                    ?: arrayListOf()
            viewModel.tags = tags
            binding.tvCategories.text = viewModel.getTagsText()
        }
    }

    override fun getActivityState(): ActivityState {
        return viewModel.getActivityState()
    }

    /**
     * All three streams follow one pattern: LOADING shows progress, while SUCCESS and ERROR hide
     * it before acting, so progress never stays on after a reply.
     */
    fun observeLiveData() {
        viewModel.youtubeLiveData.observe(this) {
            when (it.status) {
                ResourceState.LOADING -> {
                    showProgress()
                }

                ResourceState.SUCCESS -> {
                    hideProgress()
                    // A null item here is handled in showYoutubeItem as an invalid link, not as an
                    // API error.
                    showYoutubeItem(it.data as YoutubeItem?)
                }

                ResourceState.ERROR -> {
                    hideProgress()
                    showApiError(it.error?.localizedMessage)
                }
            }
        }

        viewModel.shareLiveData.observe(this) {
            when (it.status) {
                ResourceState.LOADING -> {
                    showProgress()
                }

                ResourceState.SUCCESS -> {
                    hideProgress()
                    // finish() only schedules the activity's end, so trackResourceAdded still runs
                    // after it.
                    finishWithResult(it.data as AppSharingData?)
                    trackResourceAdded()
                }

                ResourceState.ERROR -> {
                    hideProgress()
                    showApiError(it.error?.localizedMessage)
                }
            }
        }

        viewModel.tagsLiveData.observe(this) {
            when (it.status) {
                ResourceState.LOADING -> {
                    showProgress()
                }

                ResourceState.SUCCESS -> {
                    hideProgress()
                    onTagsLoaded(it.data as ArrayList<NameId>?)
                }

                ResourceState.ERROR -> {
                    hideProgress()
                    showApiError(it.error?.localizedMessage)
                }
            }
        }
    }

    /**
     * Failures are caught and logged so a tracking error cannot stop finishWithResult from setting
     * the result and finishing.
     */
    fun trackBatchVideoAdded(batchCode: String?) {
        try {
            val properties = HashMap<String, Any?>()
            properties["ACTION"] = "Batch video added"
            properties["batchCode"] = batchCode
            EventTracker.logEvent(properties, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * A non-null item fills the title, thumbnail and either the live badge or the duration. It
     * then shows the preview and sets the add_resource label that onDoneClicked treats as the
     * second step. A null item shows an error and resets, so the user stays on the check step.
     */
    fun showYoutubeItem(youtubeItem: YoutubeItem?) {
        hideKeyboard()

        youtubeItem?.let {
            binding.etEnterTitle.setText(it.snippet.title)
            ImageUtils.loadImage(
                binding.ivThumbnail,
                it.snippet.thumbnails.medium.url,
                ColorDrawable(ContextCompat.getColor(this, R.color.black))
            )
            if (it.snippet.liveBroadcastContent == YoutubeItem.LIVE_VIDEO_OPTIONS.LIVE.value) {
                binding.tvDuration.visibility = View.GONE
                binding.tvLive.visibility = View.VISIBLE
            } else {
                binding.tvDuration.visibility = View.VISIBLE
                binding.tvLive.visibility = View.GONE
                binding.tvDuration.text = viewModel.formatDuration(it.contentDetails.duration)
            }
            binding.layoutPreview.visibility = View.VISIBLE
            binding.btnAction.text = getString(R.string.add_resource)
        } ?: run {
            showInvalidLinkError()
            resetLinkPreview()
        }
    }

    /**
     * The batch event fires only when batch details exist and isFromBatch is true; onCreate sets
     * batch details only for non-free resources. The sharing data goes back to the caller as an
     * extra and may be null.
     */
    fun finishWithResult(sharingData: AppSharingData?) {
        val batchDetails = viewModel.getBatchDetails()
        if (null != batchDetails && viewModel.isFromBatch()) {
            trackBatchVideoAdded(batchDetails.batchCode)
        }
        val data = Intent()
        data.putExtra("SHAREABILITY_DIALOG_DATA", sharingData)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Serves as the "link already checked" flag for the link watcher.
     */
    private fun isPreviewVisible(): Boolean {
        return binding.layoutPreview.visibility == View.VISIBLE
    }

    /**
     * Sends the current tags as the selectable list; the chosen list comes back through
     * resultLauncher.
     */
    fun openTagSelection() {
        resultLauncher.launch(
            Intent(this, SelectTagsActivity::class.java)
                .putExtra("PARAM_SHOW_ADD_OPTION", true)
                .putParcelableArrayListExtra("param_selectable_list", viewModel.tags)
        )
    }

    /**
     * Restoring the check_link label and clearing the stored item means the link must be checked
     * again before anything can be added.
     */
    private fun resetLinkPreview() {
        binding.layoutPreview.visibility = View.GONE
        binding.btnAction.text = getString(R.string.check_link)
        viewModel.setYoutubeItem(null)
    }

    fun injectDependencies() {
        activityComponent.inject(this)
    }

    fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            title = getString(R.string.add_resource)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    fun setupViews() {
        setupToolbar()

        // Starts empty, so the first tap on categories fetches tags instead of opening selection.
        viewModel.tags = arrayListOf()

        binding.etEnterLink.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Any edit after a preview makes the checked video stale. The guard skips the
                // reset when no preview is showing.
                if (isPreviewVisible()) {
                    resetLinkPreview()
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        binding.layoutCategories.setOnClickListener {
            // A non-empty list opens selection at once; otherwise tags are fetched and
            // onTagsLoaded opens selection, even if the fetched list is empty.
            if (viewModel.tags.size > 0) {
                openTagSelection()
            } else {
                viewModel.fetchTags()
            }
        }

        binding.btnAction.setOnClickListener {
            onDoneClicked()
        }
    }

    fun showInvalidLinkError() {
        showError(getString(R.string.invalid_video_link_url))
    }

    fun onTagsLoaded(data: ArrayList<NameId>?) {
        viewModel.tags = data ?: arrayListOf()
        openTagSelection()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAddResourceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this, vmFactory)[AddResourceViewModel::class.java]

        injectDependencies()

        // Without the free-resource extra, the screen finishes with a message and returns before
        // setupViews and observeLiveData, so no views are wired. The parent folder id is read only
        // when present.
        if (intent != null && intent.hasExtra("PARAM_FREE_RESOURCE")) {
            viewModel.setFreeResource(intent.getBooleanExtra("PARAM_FREE_RESOURCE", false))
            if (!viewModel.isFreeResource()) {
                viewModel.setBatchDetails(intent.getParcelableExtra<BatchBaseModel>("param_batch_details"))
            }

            if (intent.hasExtra("PARENT_FOLDER_ID")) {
                viewModel.setParentFolderId(intent.getIntExtra("PARENT_FOLDER_ID", 0))
            }
        } else {
            finish()
            showMessage(getString(R.string.error_adding_resource_try_again))
            return
        }

        setupViews()
        observeLiveData()
    }

    fun onDoneClicked() {
        // The button label is the only step state; its text is compared with the string resource
        // to choose the branch.
        val needsLinkCheck = binding.btnAction.text == getString(R.string.check_link)
        if (needsLinkCheck) {
            if (binding.etEnterLink.text.isNotEmpty()) {

                val linkText = binding.etEnterLink.text.toString()
                // A null id means no video was recognised in the text, so no request is made.
                val videoId = LinkUtils.extractVideoId(linkText)

                if (videoId != null) {
                    viewModel.fetchYoutubeItem(videoId)
                } else {
                    showError(getString(R.string.enter_valid_yt_video_link))
                }

            } else {
                showError(getString(R.string.enter_url_first))
            }

        } else {
            if (binding.btnAction.text == getString(R.string.add_resource)) {
                // The length is checked on the trimmed text, which is what gets stored.
                if (binding.etEnterTitle.text.isNotEmpty() && binding.etEnterTitle.text.toString().trim().length > 4) {

                    // Example: "  Intro  " trims to "Intro" (5 characters) and passes, while "Math
                    // " trims to "Math" (4) and fails.
                    val typedTitle = binding.etEnterTitle.text.toString().trim()
                    if (viewModel.getYoutubeItem() != null) {
                        val videoTitle = viewModel.getYoutubeItem()?.snippet?.title?.trim()
                        // Both titles are trimmed before comparing, so spacing changes alone are
                        // not logged as a name edit.
                        if (typedTitle != videoTitle) {
                            Analytics.logEvent("Video added name edit")
                            Analytics.logEventWith(this, "Video added name edit")
                        }
                        // Changes the fetched item's title in place so the view model's item
                        // carries the user's title, then stores the trimmed link. If the item is
                        // null, neither happens and the click does nothing.
                        viewModel.getYoutubeItem()?.snippet?.title =
                            binding.etEnterTitle.text.toString().trim()
                        viewModel.setLink(binding.etEnterLink.text.toString().trim())
                    }

                } else {
                    showError(getString(R.string.title_required_min_5_char))
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes without setting a result, so the caller gets the default cancelled
        // result.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs only after a successful share result; the event name depends on the free-resource flag
     * set in onCreate.
     */
    override fun trackResourceAdded() {
        if (viewModel.isFreeResource()) {
            Analytics.logEvent("Free Resource Add")
        } else {
            Analytics.logEvent("Resource Add")
        }
    }
}
