/*
 * Help screen with two tabs: a FAQ page shown in a WebView and a feedback form. Pressing Submit
 * checks the form and cleans up the email address. If the form is valid, the feedback is sent on a
 * worker thread, and the result is posted back through mHandler to close the progress dialog, show
 * the server message and clear the form on success. mMail is set during validation and the other
 * fields are read inside the worker, so validation must run before sending. Header buttons and the
 * menu key navigate as on the other screens.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.data.PAXmlResponseData;

import java.util.regex.Pattern;

public class PAHelpActivity extends Activity implements View.OnClickListener{
	private PAMenuDialog menuDialog;
	ExpandableListAdapter mAdapter;
	private Button mBtnHome,mIbNotification;
	private Button mIbMenu;
	private TabHost mThHelp;
	private Button mBtnSubmit;
	private EditText mEtName, mEtMail, mEtSubject, mEtMsg;
	private Spinner mSpinCategory;
	private TextView mTvUserHelp;
	private String mName, mMail, mSubject, mCategory, mMsg;
	private ProgressDialog progressDialog;
	private String mResult;
	private Handler mHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_help);
		mBtnHome = (Button) this.findViewById(R.id.home_button);
		mBtnHome.setOnClickListener(this);
		mIbNotification = (Button) this.findViewById(R.id.notifi_button);
		mIbNotification.setOnClickListener(this);
		mIbMenu = (Button) this.findViewById(R.id.menu_button);
		mIbMenu.setOnClickListener(this);
		
		WebView wvHelp = (WebView) findViewById(R.id.wvHelp);
		// The FAQ content is a remote page, so this tab needs a network connection to show
		// anything.
		wvHelp.loadUrl("http://www.gameportal.example/help/");
		
		mThHelp = (TabHost) findViewById(R.id.th_help);
		mThHelp.setup();
		final LayoutInflater inflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		
		// Both tab indicators are inflated from the same layout; only their icons differ, and the
		// tab-change listener swaps those icons.
		LinearLayout faqTab = (LinearLayout) inflater.inflate(R.layout.facebook_tab_indicator, null);
		LinearLayout feedbackTab = (LinearLayout) inflater.inflate(R.layout.facebook_tab_indicator, null);
		
		final ImageView ivFaq = (ImageView) faqTab.findViewById(R.id.ivTabName);
		final ImageView ivFeedback = (ImageView) feedbackTab.findViewById(R.id.ivTabName);
		
		faqTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.help_tab_states_indicator));
		feedbackTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.help_tab_states_indicator));
		
		// The selected tab shows its white icon and the other its blue one. The ids tested here
		// must match the tags given to newTabSpec below, or neither branch runs.
		mThHelp.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			public void onTabChanged(String tabId) {
				if(tabId.equals("tabFaq")) {
					ivFaq.setImageResource(R.drawable.faq_white);
					ivFeedback.setImageResource(R.drawable.feedback_blue);
				} else {
					if(tabId.equals("tabFeedback")) {
						ivFaq.setImageResource(R.drawable.faq_blue);
						ivFeedback.setImageResource(R.drawable.feedback_white);
					}
				}
			}
		});		
		// The listener is registered before the tabs are added, so it can react as the first tab
		// becomes current.
		TabHost.TabSpec tabSpec = mThHelp.newTabSpec("tabFaq");
		tabSpec.setContent(R.id.tab1);
		tabSpec.setIndicator(faqTab);
		mThHelp.addTab(tabSpec);
		
		tabSpec = mThHelp.newTabSpec("tabFeedback");
		tabSpec.setContent(R.id.tab2);
		tabSpec.setIndicator(feedbackTab);
		mThHelp.addTab(tabSpec);
		
		mEtName = (EditText)this.findViewById(R.id.et_username); 
		mEtMail = (EditText)this.findViewById(R.id.et_useremail);
		mEtSubject = (EditText)this.findViewById(R.id.et_feedback_subject);
		
		mSpinCategory = (Spinner)this.findViewById(R.id.sp_feedback_category);
		mEtMsg = (EditText)this.findViewById(R.id.et_feedback_msg);
		
		mBtnSubmit = (Button)this.findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(this);
		
		ImageView ivGameAvatar=(ImageView)this.findViewById(R.id.ivGameAvatar);
		 ivGameAvatar.setImageResource(PAManager
		    .getInstance().getGameAvatar());
	}
	
	
	/**
	 * Decodes the packed list position to tell a child row from a group row. Any other position
	 * type returns false, so the selection is passed on to other handlers.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		TextView selTextView = (TextView) info.targetView;
		String msg = selTextView.getText().toString();
		
		boolean returnValue = true;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			Toast.makeText(this, msg + ": Child " + childPos + " clicked in group " + groupPos ,
					Toast.LENGTH_SHORT).show();
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			Toast.makeText(this, msg + ": Group " + groupPos + " clicked", Toast.LENGTH_SHORT)
					.show();
		} else {
			returnValue = false;
		} 
		return returnValue;
	}
	
	public void onClick(View v) {
		if(v == mBtnHome) {
			Intent i=new Intent(this,PAActivity.class);
			  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			  startActivity(i);
	          finish();
		}else if(v == mIbNotification) {
			Intent intent=new Intent(this,PANotificationsActivity.class);
			startActivity(intent);
            finish();
		}else if (v  == mIbMenu) {
			  PAManager.getInstance().showPocketArenaMenu(PAHelpActivity.this, mIbMenu);
	      } else if(v == mBtnSubmit) {
	    	  // The check also sends the feedback when it passes, so only the failure case needs
	    	  // handling here.
	    	  Boolean submitReval = checkEntriesValidation();
	    	  if(!submitReval) {
	    		  Toast.makeText(this, "Please check the data you entered", Toast.LENGTH_SHORT).show();
	    	  }
	      }
	}
	
	/**
	 * Resets the form after a successful send; each field is null-checked before it is cleared.
	 */
	private void initValue() {
		if(mEtName != null)
			mEtName.setText("");
		if(mEtMail != null)
			mEtMail.setText("");
		if(mEtSubject != null)
			mEtSubject.setText("");
		if(mEtMsg != null)
			mEtMsg.setText("");
		if(mSpinCategory != null)
			mSpinCategory.setSelection(0); // set first item for default
	}
	
	private Boolean checkEntriesValidation() {
		boolean valid = true;
		if(mEtName.getText().toString().equals("") || mEtMail.getText().toString().equals("") ||
		   mEtSubject.getText().toString().equals("") || mEtMsg.getText().toString().equals("")) {
			valid = false;
		} else {
			// mMail is set only here and is read later by sendFeedbackRunnable, so validation has
			// to come before every send.
			mMail = mEtMail.getText().toString();
			mMail = mMail.replaceAll("^\\s+|\\s+$", "").replaceAll("\\s{2,}", " ");
			if(!Pattern.matches(
					"^([_.0-9a-zA-Z-]+)@([0-9a-zA-Z_-]+)(\\.[0-9a-zA-Z_-]+){1,2}$", mMail)){
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setMessage("Please enter valid email address.");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
						}
					});
					alert.show();
					valid = false;
			} else {
				sendFeedback();
			}
		}
		return valid;
	}
	
	/**
	 * With no connection, only the no-connection dialog appears and nothing is sent; otherwise the
	 * progress dialog is shown before the worker starts, and the worker's posted Runnable
	 * dismisses it.
	 */
	private void sendFeedback() {
		if (PAManager.getInstance().mUtils.isInternetConnected()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			Thread thread = new Thread(sendFeedbackRunnable);
			thread.start();
		} else {
			PAManager.getInstance().showNoConnectionDialog(this);
		}
	}
	
	/**
	 * Runs on a plain worker thread. It reads the remaining form values and the spinner's selected
	 * item, then sends them with the shared auth number and key.
	 */
	Runnable sendFeedbackRunnable = new Runnable() {
		public void run() {
	    	mName = mEtName.getText().toString();
	    	mSubject = mEtSubject.getText().toString();
	    	mMsg = mEtMsg.getText().toString();
	    	mCategory = mSpinCategory.getSelectedItem().toString();
	    	final PAXmlResponseData xmlResponseData = PAParseXml.sendFeedBack(
	    			PAManager.getInstance().mSignUpData.getAuthNumber(),
	    			PAManager.getInstance().mSignUpData.getAuthKey(),
	    			mName, mMail, mSubject, mCategory, mMsg);
	    	// When no response arrives, mResult keeps whatever it held before, and that value is
	    	// what the toast below shows.
	    	if(xmlResponseData != null) {
	    		mResult = xmlResponseData.getMessage();
	    	}
	    	// Runs on the main thread. The dialog is dismissed whether or not a response came back;
	    	// the form is cleared only once the feedback was sent.
	    	mHandler.post(new Runnable() {
				public void run() {
					if(xmlResponseData != null && xmlResponseData.getStatus().equals("OK"))
						initValue();
			    	progressDialog.dismiss();
			    	Toast.makeText(getApplicationContext(), mResult, Toast.LENGTH_SHORT).show();
				}
	    	});
	    }
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The hardware menu key opens the same menu as the header button and consumes the event;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			PAManager.getInstance().showPocketArenaMenu(PAHelpActivity.this, mIbMenu);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void onDestroy() {
		// A feedback still being sent leaves no dialog on the closed screen.
		if(progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Back just closes this screen and starts no other activity.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
