package cn.syritra.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonSettingActivity_ extends PersonSettingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PersonSettingActivity_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(cn.syritra.R.layout.activity_person_setting);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PersonSettingActivity_.IntentBuilder_ intent(Context context) {
        return new PersonSettingActivity_.IntentBuilder_(context);
    }

    public static PersonSettingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PersonSettingActivity_.IntentBuilder_(fragment);
    }

    public static PersonSettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PersonSettingActivity_.IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        mNameView = ((TextView) hasViews.internalFindViewById(cn.syritra.R.id.person_setting_name_tv));
        mSexView = ((TextView) hasViews.internalFindViewById(cn.syritra.R.id.person_setting_sex_tv));
        mMobileView = ((TextView) hasViews.internalFindViewById(cn.syritra.R.id.person_setting_mobile_tv));
        mYearView = ((TextView) hasViews.internalFindViewById(cn.syritra.R.id.person_setting_age_year));
        mMonthView = ((TextView) hasViews.internalFindViewById(cn.syritra.R.id.person_setting_age_month));
        mDayView = ((TextView) hasViews.internalFindViewById(cn.syritra.R.id.person_setting_age_day));
        mAvatarView = ((ImageView) hasViews.internalFindViewById(cn.syritra.R.id.person_setting_avatar_iv));
        mStateView = ((TextView) hasViews.internalFindViewById(cn.syritra.R.id.person_setting_bind_company_state));
        mIDNoView = ((TextView) hasViews.internalFindViewById(cn.syritra.R.id.person_setting_bind_idno_state));
        View view_person_setting_avatar = hasViews.internalFindViewById(cn.syritra.R.id.person_setting_avatar);
        View view_person_setting_name = hasViews.internalFindViewById(cn.syritra.R.id.person_setting_name);
        View view_person_setting_age = hasViews.internalFindViewById(cn.syritra.R.id.person_setting_age);
        View view_person_setting_sex = hasViews.internalFindViewById(cn.syritra.R.id.person_setting_sex);
        View view_person_setting_mobile = hasViews.internalFindViewById(cn.syritra.R.id.person_setting_mobile);
        View view_person_setting_postcard = hasViews.internalFindViewById(cn.syritra.R.id.person_setting_postcard);
        View view_person_setting_bind_idno = hasViews.internalFindViewById(cn.syritra.R.id.person_setting_bind_idno);
        View view_person_setting_bind_company = hasViews.internalFindViewById(cn.syritra.R.id.person_setting_bind_company);
        View view_person_setting_password = hasViews.internalFindViewById(cn.syritra.R.id.person_setting_password);
        if (view_person_setting_avatar!= null) {
            view_person_setting_avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PersonSettingActivity_.this.onPersonSettingClicked(view);
                }
            }
            );
        }
        if (view_person_setting_name!= null) {
            view_person_setting_name.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PersonSettingActivity_.this.onPersonSettingClicked(view);
                }
            }
            );
        }
        if (view_person_setting_age!= null) {
            view_person_setting_age.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PersonSettingActivity_.this.onPersonSettingClicked(view);
                }
            }
            );
        }
        if (view_person_setting_sex!= null) {
            view_person_setting_sex.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PersonSettingActivity_.this.onPersonSettingClicked(view);
                }
            }
            );
        }
        if (view_person_setting_mobile!= null) {
            view_person_setting_mobile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PersonSettingActivity_.this.onPersonSettingClicked(view);
                }
            }
            );
        }
        if (view_person_setting_postcard!= null) {
            view_person_setting_postcard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PersonSettingActivity_.this.onPersonSettingClicked(view);
                }
            }
            );
        }
        if (view_person_setting_bind_idno!= null) {
            view_person_setting_bind_idno.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PersonSettingActivity_.this.onPersonSettingClicked(view);
                }
            }
            );
        }
        if (view_person_setting_bind_company!= null) {
            view_person_setting_bind_company.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PersonSettingActivity_.this.onPersonSettingClicked(view);
                }
            }
            );
        }
        if (view_person_setting_password!= null) {
            view_person_setting_password.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PersonSettingActivity_.this.onPersonSettingClicked(view);
                }
            }
            );
        }
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PersonSettingActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PersonSettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PersonSettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PersonSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
