/*
 * Base class for screens that share one fragment container and an action bar. Subclasses supply
 * their view through createContentView; onCreateView then registers a receiver for two post-status
 * broadcasts and binds the action bar through ActionBarManager, which routes those broadcasts to
 * the two abstract callbacks. Title and back-button state are kept in fields and applied to the
 * action bar when the view is built. A title or back setting made before the handler exists
 * therefore still reaches the action bar later. replaceFragment passes this fragment's root view
 * and action-bar view to the next fragment, so each screen reuses one action bar.
 */
package com.peldetra.hexalitepa.baseui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.view.actionbar.ActionBarManager;

public abstract class BaseFragment extends Fragment
{
    private View rootView;

    private static final String TAG = "BaseFragment";
    private View actionBarView;

    private String fragmentTagName;

    private String titleName;

    private boolean showBack;

    private ContentView operationCallback;

    private AppCompatActivity mActivity;

    private ActionBarManager actionBarEventHandler;

    boolean disableAnimation = false;

    /**
     * Maps the start broadcast to onPostStatusStart, and the complete broadcast to
     * onPostStatusComplete. A complete broadcast without a "saveLockError" extra reports success
     * with a null error; with the extra, it reports failure and passes the text.
     */
    class PostStatusReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equalsIgnoreCase("com.peldetra.hexlaitepa.common.ACTION_START_POST_STATUS"))
            {
                onPostStatusStart();
            }
            else if (intent.getAction().equalsIgnoreCase("com.peldetra.hexlaitepa.common.ACTION_POST_STATUS_COMPLETE"))
            {
                String error = intent.getStringExtra("saveLockError");
                onPostStatusComplete(error == null, error);
            }
        }

    }

    /**
     * One receiver instance is registered for both actions in onCreateView and unregistered in
     * onDestroyView.
     */
    private PostStatusReceiver boardcastReciever;

    private void initActionBarEventHandler()
    {
        actionBarEventHandler = ActionBarManager.getInstance(getActivity());
    }

    public ContentView getHostCallback()
    {
        return operationCallback;
    }

    /**
     * The activity this fragment was attached to; null before onAttach.
     */
    public AppCompatActivity getHostActivity()
    {
        return mActivity;
    }

    public View getRootView()
    {
        return rootView;
    }
    
    /**
     * Use this method in fragment to navigate between activities
     * 
     */
    protected void applyActivityTransition()
    {
        if (getActivity() != null)
        {
            getActivity().overridePendingTransition(R.anim.forward_fade_in, R.anim.forward_fade_out);
        }
    }
    
    /**
     * Always adds to the back stack and never replaces a fragment with another of the same class.
     */
    public void navigateToFragment(BaseFragment destFragment, String addToBackStackTag)
    {
        replaceFragment(destFragment, false, true, addToBackStackTag);
    }

    public void replaceFragment(BaseFragment destFragment, boolean allowReSelect, boolean addToBackStack, String addToBackStackTag)
    {
        //目前的fragment
        Fragment oldFrag = mActivity.getSupportFragmentManager().findFragmentById(R.id.har_frag_container);
        // Fragments are compared by class name, ignoring case. If the target has the same class as
        // the one in the container and allowReSelect is false, nothing happens.
        String currentFragTagName = oldFrag.getClass().toString();
        String destFragTagName = destFragment.getClass().toString();
        if (!allowReSelect)//如果没有设置这个的话
        {
            if (destFragTagName.equalsIgnoreCase(currentFragTagName))
                return;
        }
        // The target inherits this fragment's root view and action-bar view so its own
        // onCreateView can bind the same action bar.
        destFragment.clearActionBarEventHandler();
        destFragment.setRootView(this.getRootView());

        if (getRootView() != null)
        {
            View actionBarLayout = getRootView().findViewById(R.id.harLayoutActionBar);
            if (actionBarLayout != null)
            {
                destFragment.setActionBarView(actionBarLayout);
            }
        }

        if (this.mActivity instanceof AppCompatActivity)
        {
            FragmentTransaction ft = this.mActivity.getSupportFragmentManager().beginTransaction();
            // The first pair animates this forward replace; the second pair runs when the
            // transaction is popped from the back stack.
            ft.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_top, android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            ft.replace(R.id.har_frag_container, destFragment);
            if (addToBackStack)
            {
                ft.addToBackStack(addToBackStackTag);
            }
            ft.commit();
        }
    }

    public void clearActionBarEventHandler()
    {
        actionBarEventHandler = null;
    }

    /**
     * Creates the action-bar handler if it was cleared, so a fragment prepared by replaceFragment
     * has one again.
     */
    public void setActionBarView(View actionBarView)
    {
        this.actionBarView = actionBarView;
        //重新把actionbar出来
        if (actionBarEventHandler == null)
        {
            initActionBarEventHandler();
        }
    }

    /**
     * The tag name comes from the operation name's string form.
     */
    public void attachOperationCallback(ContentView operationCallback, OperationName name)
    {
        this.operationCallback = operationCallback;
        this.setFragmentTagName(name.toString());
    }

    public void setRootView(View rootView)
    {
        this.rootView = rootView;
    }

    protected void setShowBack(boolean show)
    {
        this.showBack = show;
        if (actionBarEventHandler != null)
        {
            actionBarEventHandler.setBackButtonVisible(show);
        }
    }

    public void setFragmentTagName(String fragmentTagName)
    {
        this.fragmentTagName = fragmentTagName;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // A zero-duration animation replaces any enter or exit transition, so the fragment
        // switches without visible motion.
        if (disableAnimation == true)
        {
            Animation animation = new Animation()
            {
            };
            animation.setDuration(0);
            return animation;
        }
        else
        {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = createContentView(inflater, container, savedInstanceState);
        try
        {
            boardcastReciever = new PostStatusReceiver();
            // The same receiver is registered once per action, with RECEIVER_NOT_EXPORTED so only
            // this app's broadcasts arrive. Registration uses the activity as context, so it lives
            // until onDestroyView unregisters it.
            ContextCompat.registerReceiver(getActivity(), boardcastReciever, new IntentFilter("com.peldetra.hexlaitepa.common.ACTION_START_POST_STATUS"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getActivity(), boardcastReciever, new IntentFilter("com.peldetra.hexlaitepa.common.ACTION_POST_STATUS_COMPLETE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            if (actionBarEventHandler == null)
            {
                initActionBarEventHandler();
            }
            // Binding needs a root view, which is set only through setRootView, for example by
            // replaceFragment. A fragment without one gets no back-button handling.
            if (actionBarEventHandler != null && rootView != null)
            {
                actionBarEventHandler.bind(actionBarView, new ActionBarManager.ActionBarListener()
                {
                    @Override
                    public void onBackClicked()
                    {
                        getActivity().onBackPressed();
                    }
                });
            }

        }
        catch (Exception e)
        {
            // Failures in registration or binding are logged only; the content view is still
            // returned.
            Log.e(TAG, "onCreateView: ", e);
        }
        // Replays the stored title and back setting to the action bar now that a handler may
        // exist.
        setTitleName(titleName);
        setShowBack(showBack);

        return contentView;

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (boardcastReciever != null)
        {
            // A single unregister call removes the receiver from both filters registered in
            // onCreateView.
            getActivity().unregisterReceiver(boardcastReciever);
        }
    }

    /**
     * Called when {@link PostStatusReceiver} receives the start post status action.
     */
    protected abstract void onPostStatusStart();

    /**
     * Called when {@link PostStatusReceiver} receives the post status complete action.
     * 
     * @param isSucceed
     *            The post status is succeed or not
     * @param error
     *            The error message
     */
    protected abstract void onPostStatusComplete(boolean isSucceed, String error);

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Puts a fixed entry into the bundle before the superclass writes its state, so the saved
        // bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     *  通过string里面的值来设置
     * @param resId
     */
    protected void setTitleResource(int resId)
    {
        setTitleName(getString(resId));
    }

    /**
     * 设置标题
     * @param _titleName
     */
    protected void setTitleName(String _titleName)
    {
        this.titleName = _titleName;
        if (actionBarEventHandler != null)
        {
            actionBarEventHandler.setTitle(_titleName);
        }
    }


    /**
     * Hook for subclasses; the base does nothing. onBackNavigation calls it with false.
     */
    protected void onBackVisibilityChanged(boolean isVisible) { }


    protected void onBackNavigation()
    {
        onBackVisibilityChanged(false);
    }
}
