/*
 * Shows a batch's homework list in a paged, searchable list and routes taps to detail or creation
 * screens, acting as the view for HomeworkPresenter. onCreateView binds the views and attaches the
 * presenter. onViewCreated then puts the batch arguments into the presenter, builds the adapter
 * and hooks up scroll, swipe-refresh, search and app-wide bus events. Each full reload runs in the
 * same order: clear the adapter, reset the presenter's paging, then fetch. The presenter answers
 * through showHomeworks, which merges the page into the adapter and switches between the list and
 * the empty state. The tutor or student role and the co-owner permissions decide which controls
 * appear and which actions are allowed.
 */
package co.valmera.app.ui.tutor.batchdetails.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.homework.HomeworkDateItem;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.create.AddHomeworkActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity;
import co.valmera.jrf.R;

import app.module.core.data.tracking.EventTracker;
import app.module.core.data.analytics.reporting.EventReporter;
import app.module.core.ui.base.BaseFragment;
import app.module.core.ui.common.utils.dialogs.ConfirmDialog;
import app.module.core.ui.tutor.batch.homework.HomeworkPresenter;
import app.module.core.ui.tutor.batch.homework.HomeworkView;
import app.module.core.utils.Analytics;
import app.module.core.utils.ErrorLogger;
import app.module.core.utils.events.BatchCodeEvent;
import app.module.core.utils.events.HomeworkRefreshEvent;
import app.module.core.utils.video.HelpVideoHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class HomeworkFragment extends BaseFragment implements HomeworkView {

    public static final String TAG = HomeworkFragment.class.getSimpleName();

    @BindView(R.id.rv_homework)
    public RecyclerView rv_homework;
    @BindView(R.id.ll_homework_header)
    public LinearLayout ll_homework_header;
    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.ll_no_homeworks)
    public LinearLayout ll_no_homeworks;
    @BindView(R.id.tv_empty_sub_msg)
    public TextView tv_empty_sub_msg;
    @BindView(R.id.btn_make_homework)
    public Button btn_make_homework;
    @BindView(R.id.button_add_homework_header)
    public Button button_add_homework_header;
    @BindView(R.id.search_layout)
    public LinearLayout search_layout;
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.tvNoAssignments)
    public TextView tvNoAssignments;
    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    /**
     * Injected in bindViews, so it is null until onCreateView has run; onViewCreated and every
     * later callback depend on that order.
     */
    @Inject
    public HomeworkPresenter<HomeworkView> presenter;

    /**
     * Created in onViewCreated; refreshHomeworks checks it for null, so that method does nothing
     * before the view exists.
     */
    public HomeworkAdapter homeworkAdapter;
    /**
     * The first help entry of the add-assignment type found by setupHelpVideo; it stays null when
     * none matches, which keeps the help row hidden.
     */
    public HelpVideoData helpVideo = null;
    public Timer refreshTimer;
    /**
     * All pending callbacks and messages are removed from it in onDestroy.
     */
    public final Handler handler = new Handler();


    /**
     * Set in onAttach from the host context and cleared in onDestroy; it answers paging, header
     * visibility and batch access questions.
     */
    public HomeworkFragmentListener listener;

    /**
     * Student count from the latest showHomeworks call; it is passed to the add-homework screen
     * and its analytics event.
     */
    public int totalStudents = 0;
    // True while the batch has students, so that homework can be allotted
    public boolean hasStudents = true;
    /**
     * Read from the arguments in onViewCreated; it is -1 when the argument is absent, which
     * canManageHomework treats as full permission.
     */
    public int batchOwnerId;

    /**
     * Holds the search debounce and bus subscriptions; they are disposed only in onDestroy, not
     * when the view is destroyed.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Feeds raw query text into the debounced search pipeline built in setupSearchView.
     */
    public PublishSubject<String> searchSubject = null;




    /**
     * Contract the host activity must implement; onAttach rejects any other host.
     */
    public interface HomeworkFragmentListener {

        boolean isPagingAllowed();

        void setHeaderVisible(boolean visible);

        boolean canAccessBatch();

        void onAddStudentsClicked();

    }


    public HomeworkFragment() {
    }

    /**
     * The keys written here must match those read in onViewCreated; the two ints fall back to -1
     * there when missing.
     */
    public static HomeworkFragment newInstance(String batchCode, int batchId, int batchOwnerId, BatchCoownerSettings coownerSettings) {
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putInt("PARAM_BATCH_OWNER_ID", batchOwnerId);
        args.putInt("PARAM_BATCH_ID", batchId);
        args.putParcelable("param_coowner_settings", coownerSettings);
        HomeworkFragment fragment = new HomeworkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time rather than on the
        // first callback.
        if (context instanceof HomeworkFragmentListener) {
            listener = (HomeworkFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement HomeworkFragmentListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework, container, false);

        // Binding, injection and presenter attach must happen here, before onViewCreated uses the
        // presenter and the bound views.
        bindViews(view);

        return view;

    }

    @Override
    public void onViewCreated(View view) {
        setupSearchView();
        // The batch code may later be replaced by a BatchCodeEvent from the bus.
        presenter.setBatchCode(getArguments().getString("PARAM_BATCH_CODE"));
        presenter.setCoownerSettings(getArguments().getParcelable("param_coowner_settings"));
        // A missing batch id becomes -1 and is passed on unchanged in the detail and add intents.
        presenter.setBatchId(getArguments().getInt("PARAM_BATCH_ID", -1));
        batchOwnerId = getArguments().getInt("PARAM_BATCH_OWNER_ID", -1);

        if (presenter.isTutor()) {
            ll_homework_header.setVisibility(View.VISIBLE);
        } else {
            ll_homework_header.setVisibility(View.GONE);
        }

        homeworkAdapter = new HomeworkAdapter(getHostContext(), presenter, new ArrayList<>());
        rv_homework.setHasFixedSize(true);
        rv_homework.setLayoutManager(new LinearLayoutManager(getHostContext()));
        rv_homework.setAdapter(homeworkAdapter);
        // Nested scrolling is off, so the outer NestedScrollView does all the scrolling; paging
        // therefore watches that view, not the RecyclerView.
        ViewCompat.setNestedScrollingEnabled(rv_homework, false);

        homeworkAdapter.setOnItemClickListener(this::openHomeworkDetail);

        // Fires on every scroll change of the outer view; onListScrolled does the bottom check and
        // the header toggle.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(this::onListScrolled);

        swipe_refresh_layout.setOnRefreshListener(this::onSwipeRefresh);

        refreshTimer = new Timer();

        //Analytics Event
        if (presenter.isTutor())
            Analytics.trackTutorEvent(getContext(), "Assignments click tutor");
        else if (presenter.isStudent())
            Analytics.trackStudentEvent(getContext(), "Assignments click student");

        setupHelpVideo();

        subscribeToEvents();
    }

    public final void setupHelpVideo() {
        // Without help data the method returns before setting visibility or a click listener, so
        // the row keeps its layout state.
        if (presenter.getHelpVideos() == null) {
            return;
        }
        // Takes the first non-null entry of the add-assignment type; later matches are ignored.
        for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
            if (helpVideoData != null) {
                if (helpVideoData.getType().equals(Analytics.HelpVideoType.ADD_ASSIGNMENT.getValue())) {
                    helpVideo = helpVideoData;
                    break;
                }
            }
        }

        if (helpVideo != null && presenter.isTutor()) {
            ll_help_videos.setVisibility(View.VISIBLE);
            TextView textView = ll_help_videos.findViewById(R.id.tv_help_text);
            textView.setText(helpVideo.getButtonText());
        } else
            ll_help_videos.setVisibility(View.GONE);

        // The listener is set whenever help data exists, whether or not the row is visible.
        ll_help_videos.setOnClickListener(this::onHelpVideoClicked);

    }

    public void updateCoownerSettings(BatchCoownerSettings coownerSettings){
        presenter.setCoownerSettings(coownerSettings);
    }

    @Override
    public boolean isNotRefreshing() {
        // Also returns false after the views are unbound and the layout field is null, so "not
        // refreshing" means bound and idle.
        return (swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing());
    }

    @Override
    public void onDestroyView() {
        // The timer is made anew with each view, so it ends with that view.
        refreshTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Detaching first stops presenter callbacks into this fragment while the rest is torn
            // down.
            presenter.detachView();
        }
        listener = null;

        // Disposing ends the search debounce and the bus subscription, which would otherwise keep
        // calling into the fragment.
        if (!disposables.isDisposed())
            disposables.dispose();

        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    public final void bindViews(View view) {
        // Order matters: views are bound first, then the presenter is injected and attached to
        // this fragment, and setupUi runs last on the bound root.
        setUnbinder(ButterKnife.bind(this, view));
        getFragmentComponent().inject(this);
        presenter.attachView(this);
        setupUi((ViewGroup) view);
    }

    private void onHelpVideoClicked(View view) {
        HelpVideoHelper.openHelpVideo(getActivity(), helpVideo);
    }

    @Override
    public void refreshHomeworks() {
        // Unlike reloadHomeworks, this tolerates a call before the view exists and marks the data
        // as loaded.
        if (homeworkAdapter != null && presenter != null) {
            homeworkAdapter.clearItems();
            presenter.resetPaging();
            presenter.fetchHomeworks();

            setDataLoaded(true);
        }
    }

    private void onListScrolled() {
        if (listener != null && listener.isPagingAllowed()) {

            View view = nestedScrollView.findViewById(R.id.rv_homework);

            // diff is the distance between the list's bottom and the visible bottom of the scroll
            // view. Example: list bottom 2400, view height 800 and scrollY 1600 give 0, so the
            // next page loads; scrollY 1590 gives 10 and loads nothing, so only an exact bottom
            // reach triggers.
            int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView
                    .getScrollY()));

            // Bottom of the list reached: load the next page
            if (diff == 0 && !presenter.isLoading() && presenter.hasMoreItems()) {
                // Loading is flagged before fetching, so further scroll events during the request
                // do not start a second fetch.
                presenter.setLoading(true);
                presenter.fetchHomeworks();
            }

            // While any part of the in-list header is visible inside the scroll view, the host
            // header is hidden; otherwise the host shows its own.
            Rect scrollBounds = new Rect();
            nestedScrollView.getHitRect(scrollBounds);
            if (ll_homework_header.getLocalVisibleRect(scrollBounds)) {
                listener.setHeaderVisible(false);
            } else {
                listener.setHeaderVisible(true);
            }

        }
    }

    private void onSwipeRefresh() {
        // Reloads only while the layout reports that it is refreshing, the state a user swipe
        // leaves it in; a call while idle does nothing.
        if (!isNotRefreshing()) {
            reloadHomeworks();
        }
    }

    @Override
    public void showHomeworks(ArrayList<HomeworkDateItem> homeworks, int pages, int totalStudents) {

        // With an empty adapter the presenter merges against null; otherwise it merges the new
        // page with the items already shown, and the result goes to addItems.
        if (homeworkAdapter.getItemCount() == 0) {
            homeworkAdapter.addItems(presenter.mergeHomeworks(null, homeworks));
        } else {
            homeworkAdapter.addItems(presenter.mergeHomeworks(homeworkAdapter.getItems(), homeworks));
        }

        this.totalStudents = totalStudents;

        // The empty check runs after merging, so a search with no results and a batch with no
        // homework both land here.
        if (homeworkAdapter.getItemCount() == 0) {
            ll_no_homeworks.setVisibility(View.VISIBLE);
            // Search and header are hidden only when the presenter has no query, so a search with
            // no results keeps the search box available to edit or clear.
            if (TextUtils.isEmpty(presenter.getSearchQuery())) {
                search_layout.setVisibility(View.GONE);
                ll_homework_header.setVisibility(View.GONE);
            }
            if (presenter.isTutor()) {
                // The message is chosen from the text in the search view, not from the presenter
                // query; tutors with no query also get the create button and the sub-message.
                if (!TextUtils.isEmpty(search_view.getQuery())) {
                    tvNoAssignments.setText(R.string.no_assignment_found);
                    tv_empty_sub_msg.setVisibility(View.GONE);
                    btn_make_homework.setVisibility(View.GONE);
                } else {
                    tvNoAssignments.setText(R.string.no_assignment);
                    tv_empty_sub_msg.setVisibility(View.VISIBLE);
                    btn_make_homework.setVisibility(View.VISIBLE);
                }
            } else {
                tv_empty_sub_msg.setVisibility(View.GONE);
                btn_make_homework.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(search_view.getQuery())) {
                    tvNoAssignments.setText(R.string.no_assignment_found);
                } else {
                    tvNoAssignments.setText(R.string.no_assignment);
                }
            }
        } else {
            ll_no_homeworks.setVisibility(View.GONE);
            search_layout.setVisibility(View.VISIBLE);
            if (presenter.isTutor()) {
                ll_homework_header.setVisibility(View.VISIBLE);
            } else {
                ll_homework_header.setVisibility(View.GONE);
            }
        }

        // Updated last, so the add button's choice between the add screen and the add-students
        // dialog follows the latest count; 0 students gives false.
        this.hasStudents = (totalStudents > 0);
    }

    @Override
    public void showLoading() {
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipe_refresh_layout.setRefreshing(false);
    }

    private void openHomeworkDetail(HomeworkDateItem item) {
        if (presenter.isTutor()) {
            // Tracking failures are logged and never block opening the detail.
            try {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("ACTION", "Assignment click");
                eventMap.put("batchCode", presenter.getBatchCode());
                EventTracker.Companion.logEvent(eventMap, requireContext());
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        // Nothing opens when the host denies batch access, and tutors also need homework
        // permission. The request codes, 3771 for tutors and 2131 for students, are matched in
        // onActivityResult.
        if (listener.canAccessBatch()) {
            if (presenter.isTutor()) {
                if (canManageHomework()) {
                    Intent intent = new Intent(getActivity(), HomeworkDetailActivity.class);
                    intent.putExtra("PARAM_BATCH_CODE", presenter.getBatchCode());
                    intent.putExtra("PARAM_HOMEWORK_ID", item.getId());
                    intent.putExtra("PARAM_BATCH_ID", presenter.getBatchId());
                    startActivityForResult(intent, 3771);
                }else showMessage(R.string.faculty_access_error);
            } else {
                Intent intent = new Intent(getActivity(), StudentHomeworkDetailActivity.class);
                intent.putExtra("PARAM_BATCH_ID", presenter.getBatchId());
                intent.putExtra("PARAM_HOMEWORK_ID", item.getId());
                startActivityForResult(intent, 2131);
            }
        }
    }

    /**
     * The adapter is cleared before paging resets, so showHomeworks sees a count of 0 and merges
     * the first page against null.
     */
    public void reloadHomeworks() {
        homeworkAdapter.clearItems();
        presenter.resetPaging();
        presenter.fetchHomeworks();
    }

    public final void setupSearchView() {
        View searchPlateView = search_view.findViewById(R.id.search_plate);
        searchPlateView.setBackgroundColor(getResources().getColor(R.color.white));
        searchSubject = PublishSubject.create();
        // A search runs only after the text has stayed unchanged for 750 ms; typing "alg" and then
        // "algebra" within that window runs one search, for "algebra". Results are observed on the
        // main thread because onSearchQueryChanged touches views.
        disposables.add(searchSubject
                .debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchQueryChanged, Throwable::printStackTrace));

        search_view.setOnCloseListener(this::onSearchClose);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; searches are
                // driven by text changes alone.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                searchSubject.onNext(query);
                return true;
            }
        });

        search_view.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_search.setVisibility(View.GONE);
            }
        });

        search_view.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Collapses only when focus leaves with an empty query, restoring the label; a
                // typed query keeps the field open.
                if (!hasFocus) {
                    if (search_view.getQuery().toString().isEmpty()) {
                        search_view.onActionViewCollapsed();
                        tv_search.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }


    public final void subscribeToEvents() {
        // No scheduler is applied, so the handler runs on whichever thread posted the event to the
        // application bus.
        disposables.add(((ValmeraApplication) requireActivity().getApplicationContext()).getRxBus()
                .toObservable()
                .subscribe(event -> {
                    HomeworkFragment.this.handleRxEvent(event);
                }));
    }

    private void handleRxEvent(Object event) throws Exception {
        // A refresh event also calls clearState before the usual clear, reset and fetch. The two
        // checks are separate ifs, so each event is tested against both types.
        if (event instanceof HomeworkRefreshEvent) {
            clearState();
            homeworkAdapter.clearItems();
            presenter.resetPaging();
            presenter.fetchHomeworks();
        }
        if (event instanceof BatchCodeEvent)
            presenter.setBatchCode(((BatchCodeEvent) event).getBatchCode());
    }

    private void onSearchQueryChanged(String query) throws Exception {
        // Blank or whitespace-only text clears the presenter query to null; otherwise the trimmed
        // text is stored, so " math " becomes "math". Both branches reload from the first page.
        if (query == null || TextUtils.isEmpty(query.trim())) {
            presenter.setSearchQuery(null);
            reloadHomeworks();

        } else {
            presenter.setSearchQuery(query.trim());
            reloadHomeworks();
        }
    }

    private boolean onSearchClose() {
        tv_search.setVisibility(View.VISIBLE);
        // Returning false lets the SearchView perform its own close behaviour after the label is
        // restored.
        return false;

    }

    @OnClick({R.id.btn_make_homework, R.id.button_add_homework_header})
    public void onAddHomeworkClicked() {
        // The dialog is built on every click but is shown only in the no-students branch below.
        Dialog confirmationDialog = new ConfirmDialog(requireContext(), 4, R.drawable.ic_delete_dialog, getString(R.string.no_students_added),
                getString(R.string.no_student_in_batch_to_allot_assignment), getString(R.string.add_students),
                new ConfirmDialog.Listener() {
                    @Override
                    public void onPositiveClick(int action) {
                        listener.onAddStudentsClicked();
                    }

                    @Override
                    public void onNegativeClick(int action) {
                    }
                }, true, getString(R.string.cancel_caps), true);

        // Nothing happens when the host denies batch access. With students, the click is reported,
        // and the add screen opens only for those who pass canManageHomework.
        if (listener.canAccessBatch()) {
            if (hasStudents) {
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("batchCode", presenter.getBatchCode());
                eventMap.put("totalStudentsInBath", totalStudents);
                eventMap.put("tutorId", presenter.getDataManager().getTutorId());
                EventReporter.Companion.logEvent("Assignment_add click", eventMap, requireContext());

                if (canManageHomework()) {
                    Intent addHomeworkIntent = new Intent(getActivity(), AddHomeworkActivity.class);
                    addHomeworkIntent.putExtra("PARAM_BATCH_ID", presenter.getBatchId());
                    addHomeworkIntent.putExtra("PARAM_BATCH_CODE", presenter.getBatchCode());
                    addHomeworkIntent.putExtra("PARAM_TOTAL_STU", totalStudents);
                    startActivityForResult(addHomeworkIntent, 90);
                } else showMessage(R.string.faculty_access_error);
            } else {
                // With no students, the batch owner, a tutor without co-owner settings (as in
                // canManageHomework) or a co-owner holding student-management permission is offered
                // the add-students dialog. Others get an error.
                if (presenter.isBatchOwner(batchOwnerId) || presenter.getCoownerSettings() == null || presenter.getCoownerSettings().getStudentManagementPermission() == Analytics.PermissionStatus.YES.getValue()) {
                    if (!confirmationDialog.isShowing())
                        confirmationDialog.show();
                } else {
                    showError(R.string.faculty_access_error);
                }
            }
        }
    }

    public final boolean canManageHomework() {
        // Permission is granted when the owner id is unknown (-1), when there are no co-owner
        // settings, when the user owns the batch, or when the co-owner's homework permission
        // equals the YES value. The null check on the settings comes first, so the last call is
        // never made on null.
        return batchOwnerId == -1 || presenter.getCoownerSettings() == null || presenter.isBatchOwner(batchOwnerId) ||
                presenter.getCoownerSettings().getHomeworkManagementPermission() == Analytics.PermissionStatus.YES.getValue();
    }


    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        // Opens the search field only when it is collapsed and hides the placeholder label; a tap
        // on an open field does nothing.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three request codes (tutor detail 3771, add 90, student detail 2131) each trigger a
        // full reload only on RESULT_OK; a cancelled screen leaves the list as it is.
        if (requestCode == 3771) {
            if (resultCode == Activity.RESULT_OK) {
                reloadHomeworks();
            }
        } else if (requestCode == 90) {
            if (resultCode == Activity.RESULT_OK) {
                reloadHomeworks();
            }
        } else if (requestCode == 2131) {
            if (resultCode == Activity.RESULT_OK) {
                reloadHomeworks();
            }
        }
    }
}
