/*
 * Connects HomeworkFragment's annotated fields and click handlers to views found by id in the
 * inflated layout, and undoes that wiring on unbind. The constructor looks up each view by id
 * through Utils, which fails with a message naming the field when a view is missing or has the
 * wrong type. Three clickable views are also kept here so unbind can remove their listeners. Both
 * add buttons route to onAddHomeworkClicked, and the search row routes to onSearchClicked.
 */
package co.valmera.app.ui.tutor.batchdetails.homework;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.jrf.R;

public class HomeworkFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null marks the bindings as already released.
     */
    public HomeworkFragment target;

    /**
     * Held only so unbind can remove the click listener it was given.
     */
    public View btnMakeHomeworkView;

    public View buttonAddHomeworkHeaderView;

    public View layoutSearchView;

    public HomeworkFragment_ViewBinding(final HomeworkFragment target, View source) {
        this.target = target;

        View view;
        target.rv_homework = Utils.findRequiredViewAsType(source, R.id.rv_homework, "field 'rv_homework'", RecyclerView.class);
        target.ll_homework_header = Utils.findRequiredViewAsType(source, R.id.ll_homework_header, "field 'll_homework_header'", LinearLayout.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        target.ll_no_homeworks = Utils.findRequiredViewAsType(source, R.id.ll_no_homeworks, "field 'll_no_homeworks'", LinearLayout.class);
        target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
        // Looked up once as a plain View so it can both fill the field and receive the listener;
        // castView then checks that it is a Button.
        view = Utils.findRequiredView(source, R.id.btn_make_homework, "field 'btn_make_homework' and method 'onAddHomeworkClicked'");
        target.btn_make_homework = Utils.castView(view, R.id.btn_make_homework, "field 'btn_make_homework'", Button.class);
        btnMakeHomeworkView = view;
        // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap does not
        // run onAddHomeworkClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddHomeworkClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_add_homework_header, "field 'button_add_homework_header' and method 'onAddHomeworkClicked'");
        target.button_add_homework_header = Utils.castView(view, R.id.button_add_homework_header, "field 'button_add_homework_header'", Button.class);
        buttonAddHomeworkHeaderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddHomeworkClicked();
            }
        });
        target.search_layout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'search_layout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
        target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        layoutSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClicked();
            }
        });
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
        target.tvNoAssignments = Utils.findRequiredViewAsType(source, R.id.tvNoAssignments, "field 'tvNoAssignments'", TextView.class);
        target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        HomeworkFragment target = this.target;
        // A second unbind throws, so callers must unbind exactly once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // target is cleared before the fields, so the released state is recorded first.
        this.target = null;

        // Nulling the fields lets fragment checks such as isNotRefreshing see that the views are
        // gone.
        target.rv_homework = null;
        target.ll_homework_header = null;
        target.nestedScrollView = null;
        target.swipe_refresh_layout = null;
        target.ll_no_homeworks = null;
        target.tv_empty_sub_msg = null;
        target.btn_make_homework = null;
        target.button_add_homework_header = null;
        target.search_layout = null;
        target.layout_search = null;
        target.search_view = null;
        target.tv_search = null;
        target.tvNoAssignments = null;
        target.ll_help_videos = null;

        // The listeners are removed so the released views no longer hold the fragment through
        // these anonymous listeners.
        btnMakeHomeworkView.setOnClickListener(null);
        btnMakeHomeworkView = null;
        buttonAddHomeworkHeaderView.setOnClickListener(null);
        buttonAddHomeworkHeaderView = null;
        layoutSearchView.setOnClickListener(null);
        layoutSearchView = null;
    }
}
