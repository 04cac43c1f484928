/*
 * Shows the shop screen. A widget purchase ad hands its click to the host activity through
 * OnShopInAppListener. An ad button opens the Vingle app when it is installed, or its store page
 * otherwise. The scroll offset is restored from and saved to MOSharedPref as the user touches the
 * view. On each onStart, updateADView hides or shows the ad layouts from unlock flags in
 * MOSharedPref. onAttach requires the host activity to implement the listener interface.
 */
package asia.utopia.musicoff.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import asia.utopia.musicoff.R;
import asia.utopia.musicoff.helper.PackagesHelper;
import asia.utopia.musicoff.model.MOSharedPref;

import com.google.analytics.tracking.android.EasyTracker;

public class ShopFragment extends Fragment
{
	/*==================================================
	 *  Viewable Element
	==================================================*/
	private ScrollView mShopScrollView;
	/**
	 * Restored after layout by a posted scrollTo, and updated from each touch event.
	 */
	private int mShopScrollY;
	
	private RelativeLayout mPurchaseWidgetADLayout;
	private Button mPurchaseWidgetAD;
    private Button mDownloadVingleAD;
	private RelativeLayout mPurchaseSettingADLayout;
	
	public interface OnShopInAppListener
	{
		public void onShopWidgetPurchase();
	}
	        
    /**
     * Set in onAttach, so it is non-null whenever a click handler runs.
     */
    OnShopInAppListener mCallback;
    
    // Make sure the container activity implement the callback interface
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // A host that lacks the interface fails at attach time with its own name in the message,
        // not later on the first purchase click.
        try
        {
        	// Instantiate the OnShopInAppListener so we can send events to the host
        	mCallback = (OnShopInAppListener) activity;
        } 
        catch (ClassCastException e)
        {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnShopInAppListener");
        }
    }
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.shop, null);
		
		mShopScrollY = MOSharedPref.getShopScrollY(getActivity());
		
		/*==================================================
		 * 	Find View By ID
		==================================================*/
        
		mShopScrollView = (ScrollView)root.findViewById(R.id.shop_scroll_view);
		// Deferred until the ScrollView has been laid out, since scrolling before then has no
		// content height to move into.
		mShopScrollView.post(new Runnable() {
			
			@Override
			public void run()
			{
				mShopScrollView.scrollTo(0, mShopScrollY);
			}
		});
		
		mShopScrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets the ScrollView still handle the touch. The value saved is
				// the offset at the latest touch event.
				MOSharedPref.setShopScrollY(getActivity(), v.getScrollY());
				return false;
			}
		});
		
		mPurchaseWidgetADLayout = (RelativeLayout)root.findViewById(R.id.purchase_widget_ad_layout);
		mPurchaseWidgetAD = (Button)root.findViewById(R.id.purchase_widget_ad);
		mPurchaseWidgetAD.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EasyTracker.getTracker().sendEvent("Purchase", "Button Press", "Purchase Widget", null);
				// The purchase flow itself belongs to the host activity, and this fragment only
				// forwards the press.
				mCallback.onShopWidgetPurchase();
			}
		});
		
        mDownloadVingleAD = (Button) root.findViewById(R.id.download_vingle_ad);
        
        // The label reflects install state at view creation. The click handler checks again, so it
        // acts on the current state even if the label is stale.
        if (PackagesHelper.isInstalled(getActivity(), PackagesHelper.VINGLE)) {
            mDownloadVingleAD.setText(getString(R.string.open_app));
        } else {
            mDownloadVingleAD.setText(getString(R.string.download));
        }
        mDownloadVingleAD.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (PackagesHelper.isInstalled(getActivity(),
                        PackagesHelper.VINGLE)) {
                    // An implicit intent with a custom action and the DEFAULT category, carrying a
                    // party_id extra for the app that handles it.
                    Intent intent = new Intent();
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setAction("com.vingle.intent.action.SHOW_PARTY");
                    intent.putExtra("party_id", 1456);
                            getActivity().startActivity(intent);
                    EasyTracker.getTracker().sendEvent("Vingle", "Button Press", "Open Vingle", null);
                            
                } else {
                    // 이 URL은 구글스토어로 바로 가는 intent 입니다.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A market: URI opens the app's store page directly rather than a web page.
                    intent.setData(Uri.parse("market://details?id=com.vingle.android"));

                    EasyTracker.getTracker().sendEvent("Vingle", "Button Press", "Download Vingle", null);
                    startActivity(intent);
                }
                
            }
        });
		
		return root;
	}
	
	/**
	 * Both checks are called for their effect on layout visibility, and their return values are
	 * ignored here.
	 */
	public void updateADView()
	{
		isSettingUnlocked();
		isWidgetUnlocked();
	}
	
	public boolean isSettingUnlocked()
	{
		// Unlocked when either the paid or the free setting flag is set. Visibility changes only
		// when the layout field is non-null; otherwise the method just reports the flags.
		if(MOSharedPref.getIsSettingUnlocked(getActivity()) || MOSharedPref.getIsFreeSettingUnlocked(getActivity()))
		{
			if(mPurchaseSettingADLayout != null)
			{
				mPurchaseSettingADLayout.setVisibility(View.GONE);	
			}
			
			return true;
		}
		else
		{
			if(mPurchaseSettingADLayout != null)
			{
				mPurchaseSettingADLayout.setVisibility(View.VISIBLE);				
			}
			
			return false;
		}
	}
	
	public boolean isWidgetUnlocked()
	{
		// The null check lets this run before the view exists, when it only returns the flag. For
		// example, a stored widget unlock makes it return true and hide the purchase ad.
		if(MOSharedPref.getIsWidgetUnlocked(getActivity()))
		{
			if(mPurchaseWidgetADLayout != null)
			{
				mPurchaseWidgetADLayout.setVisibility(View.GONE);
			}
			
			return true;
		}
		else
		{
			if(mPurchaseWidgetADLayout != null)
			{
				mPurchaseWidgetADLayout.setVisibility(View.VISIBLE);
			}
			
			return false;
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // Refreshing on every start hides the purchase ad when the user returns to this screen
        // after the widget unlock flag has been set. Then the "Shop" screen view is sent.
        updateADView();
        
        EasyTracker.getInstance().setContext(getActivity());
        EasyTracker.getTracker().sendView("Shop"); 
    }
}
