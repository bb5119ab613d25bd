package cn.syritra.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.syritra.R;
import cn.syritra.view.CircleImageView;
import cn.syritra.view.HorizontalListView;
import cn.syritra.view.Kanner;
import cn.syritra.view.ListViewForScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * A subclass of MainIndexFragment that binds its views and click handlers. Obtain instances
 * through builder() so that this subclass, not the plain parent, is created.
 */
public final class MainIndexFragment_
    extends MainIndexFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Install this fragment's own notifier while init_ runs, so the listener registration in
        // init_ attaches to onViewChangedNotifier_ and not to whatever notifier was current
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restore the earlier notifier so that a notifier swap nested in another component's setup
        // is unwound in order.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so every lookup
        // yields null and onViewChanged would leave all fields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the superclass takes precedence, and fragment_main_index is
        // inflated only when it returns null. attachToRoot is false because the fragment manager
        // adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main_index, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the view is destroyed the fragment can outlive its views, so the fields are
        // cleared to avoid holding the old hierarchy. Code running later must null-check them
        // until onViewChanged binds them again.
        super.onDestroyView();
        contentView_ = null;
        mRefreshScrollView = null;
        mHealthCircleImageView = null;
        mKannerImageView = null;
        doctorListView = null;
        recordsListView = null;
        healthyNewsListView = null;
        iv_avatar = null;
        progressBar = null;
        tv_calorie = null;
        tv_distance = null;
        layout_publicRank = null;
        tv_publicRank = null;
        l_doctor_online = null;
        l_service_pack = null;
        my_sport = null;
        l_family_love = null;
        healthyTree = null;
        activity_img_ll = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainIndexFragment_.FragmentBuilder_ builder() {
        return new MainIndexFragment_.FragmentBuilder_();
    }

    /**
     * Runs once per view creation, after super.onViewCreated. It binds every view field before
     * init() is called, so init() may rely on these fields, but any field whose id is absent from
     * the layout stays null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mRefreshScrollView = ((PullToRefreshScrollView) hasViews.internalFindViewById(R.id.main_home_sv));
        mHealthCircleImageView = ((ImageView) hasViews.internalFindViewById(R.id.health_circle_iv));
        mKannerImageView = ((Kanner) hasViews.internalFindViewById(R.id.kanner));
        doctorListView = ((HorizontalListView) hasViews.internalFindViewById(R.id.lv_doctor_online));
        recordsListView = ((HorizontalListView) hasViews.internalFindViewById(R.id.health_record_list));
        healthyNewsListView = ((ListViewForScrollView) hasViews.internalFindViewById(R.id.lv_healthyNews));
        iv_avatar = ((CircleImageView) hasViews.internalFindViewById(R.id.iv_avatar));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        tv_calorie = ((TextView) hasViews.internalFindViewById(R.id.tv_calorie));
        tv_distance = ((TextView) hasViews.internalFindViewById(R.id.tv_distance));
        layout_publicRank = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_publicrank));
        tv_publicRank = ((TextView) hasViews.internalFindViewById(R.id.tv_publicrank));
        l_doctor_online = ((LinearLayout) hasViews.internalFindViewById(R.id.l_doctor_online));
        l_service_pack = ((LinearLayout) hasViews.internalFindViewById(R.id.l_service_pack));
        my_sport = ((LinearLayout) hasViews.internalFindViewById(R.id.l_sport));
        l_family_love = ((LinearLayout) hasViews.internalFindViewById(R.id.l_family_love));
        healthyTree = ((LinearLayout) hasViews.internalFindViewById(R.id.l_healthyTree));
        activity_img_ll = ((LinearLayout) hasViews.internalFindViewById(R.id.main_activity_ll));
        // Each listener is attached only when its view was found, so a layout without that id is
        // tolerated and does not throw. Every listener forwards to the same onClicked(view), which
        // has to tell the views apart by the view it receives.
        if (my_sport!= null) {
            my_sport.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainIndexFragment_.this.onClicked(view);
                }

            }
            );
        }
        if (layout_publicRank!= null) {
            layout_publicRank.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainIndexFragment_.this.onClicked(view);
                }

            }
            );
        }
        if (healthyTree!= null) {
            healthyTree.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainIndexFragment_.this.onClicked(view);
                }

            }
            );
        }
        if (l_family_love!= null) {
            l_family_love.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainIndexFragment_.this.onClicked(view);
                }

            }
            );
        }
        if (l_service_pack!= null) {
            l_service_pack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainIndexFragment_.this.onClicked(view);
                }

            }
            );
        }
        // init() comes last so that it sees all bound fields and attached click listeners.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MainIndexFragment_.FragmentBuilder_, MainIndexFragment>
    {


        @Override
        public MainIndexFragment build() {
            // The builder always creates the subclass, because only it binds views. It passes
            // along the arguments collected by the builder.
            MainIndexFragment_ fragment_ = new MainIndexFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
