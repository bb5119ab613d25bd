package cn.syritra.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syritra.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the annotated views and clicks, then calls init(). Instances come from
 * builder(), not from the parent class.
 */
public final class MainMessageFragment_
    extends MainMessageFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ registers this fragment, then the previous one
        // is restored. The order matters: registration must happen inside that window.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made outside the
        // view's lifetime give null.
        return ((contentView_) == null?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the layout when the parent supplies no view. attachToRoot is
        // false because the fragment manager adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_message_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every view reference once the view is gone, so no old view is held until the next
        // onCreateView rebinds them.
        super.onDestroyView();
        contentView_ = null;
        msg_rl_notice = null;
        msg_rl_remind = null;
        msg_rl_care = null;
        msg_rl_exchange = null;
        msg_rl_evaluation = null;
        iv_disclosure1 = null;
        iv_disclosure2 = null;
        iv_disclosure3 = null;
        iv_disclosure4 = null;
        iv_disclosure5 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views, sets the listeners and finally runs init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainMessageFragment_.FragmentBuilder_ builder() {
        return new MainMessageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; the listeners below are only set
        // on non-null views.
        msg_rl_notice = ((RelativeLayout) hasViews.internalFindViewById(R.id.msg_rl_notice));
        msg_rl_remind = ((RelativeLayout) hasViews.internalFindViewById(R.id.msg_rl_remind));
        msg_rl_care = ((RelativeLayout) hasViews.internalFindViewById(R.id.msg_rl_care));
        msg_rl_exchange = ((RelativeLayout) hasViews.internalFindViewById(R.id.msg_rl_exchange));
        msg_rl_evaluation = ((RelativeLayout) hasViews.internalFindViewById(R.id.msg_rl_evaluation));
        iv_disclosure1 = ((ImageView) hasViews.internalFindViewById(R.id.iv_disclosure1));
        iv_disclosure2 = ((ImageView) hasViews.internalFindViewById(R.id.iv_disclosure2));
        iv_disclosure3 = ((ImageView) hasViews.internalFindViewById(R.id.iv_disclosure3));
        iv_disclosure4 = ((ImageView) hasViews.internalFindViewById(R.id.iv_disclosure4));
        iv_disclosure5 = ((ImageView) hasViews.internalFindViewById(R.id.iv_disclosure5));
        if (msg_rl_notice!= null) {
            msg_rl_notice.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainMessageFragment_.this.onClicked(view);
                }

            }
            );
        }
        if (msg_rl_remind!= null) {
            msg_rl_remind.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainMessageFragment_.this.onClicked(view);
                }

            }
            );
        }
        if (msg_rl_care!= null) {
            msg_rl_care.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainMessageFragment_.this.onClicked(view);
                }

            }
            );
        }
        if (msg_rl_exchange!= null) {
            msg_rl_exchange.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainMessageFragment_.this.onClicked(view);
                }

            }
            );
        }
        if (msg_rl_evaluation!= null) {
            msg_rl_evaluation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainMessageFragment_.this.onClicked(view);
                }

            }
            );
        }
        // init() runs last, so it sees the bound views. It runs again each time the view is
        // recreated, which creates new badges and fetches the count again.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MainMessageFragment_.FragmentBuilder_, MainMessageFragment>
    {


        @Override
        public MainMessageFragment build() {
            // Carries any arguments set on the builder into the new fragment.
            MainMessageFragment_ fragment_ = new MainMessageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
