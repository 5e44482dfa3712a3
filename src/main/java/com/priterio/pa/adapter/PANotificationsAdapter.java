/*
 * Feeds a list view with notification rows built from PAHistoryData entries and handles taps on
 * each row's button. getView turns an entry's history type into two text lines and a styled
 * button, and tags that button with a ListInfo. One shared click listener reads that tag to open a
 * game-end screen, open a browser, or accept a friend. Accepting runs network calls on a
 * background thread behind a progress dialog, then posts to the Handler to swap in a reloaded
 * list, update the count label and open the friend's profile. The fields acceptFriendId, mProgress
 * and mXmlResponseData carry state between those steps.
 */
package com.priterio.pa.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.data.PAHistoryData;
import com.priterio.pa.data.PANotifyParcel;
import com.priterio.pa.data.PAXmlResponseData;
import com.priterio.pa.ui.PAActivity;
import com.priterio.pa.ui.PAGameEndActivity;
import com.priterio.pa.ui.PAMyFriendsProfileActivity;
import com.priterio.pa.ui.PANotificationsActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PANotificationsAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<PAHistoryData> notificationsList;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private PAHistoryData data;
	private int layoutId;
	/**
	 * Text for the row being bound; getView resets both at the start of each call.
	 */
	private String strTop,strBottom;
	private ProgressDialog mProgress;
	private PAXmlResponseData mXmlResponseData;
	/**
	 * Set by the click listener just before addFriend starts the thread, then read by the
	 * background Runnable and by the UI callback that opens the profile.
	 */
	private String acceptFriendId;
	
	public PANotificationsAdapter(Context context, int layout, 
			ArrayList<PAHistoryData> notificationsList) {
		
		this.context = context;
		this.notificationsList = notificationsList;
		layoutId = layout;

	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return notificationsList != null ? notificationsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return notificationsList != null ? notificationsList.get(position): null;
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{  
		NotificationsLViewHolder  holder;  
		// Inflation and listener setup happen only for a new view. One listener serves every row
		// because it finds its row through the button's tag rather than through captured state.
		if(convertView == null) {
			holder = new NotificationsLViewHolder ();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);

			holder.tvRandomOpponent = (TextView)convertView.findViewById(R.id.tvRandomOpponent);
			holder.tvPendingChallenge = (TextView)convertView.findViewById(R.id.tvPendingChallenge);
			holder.ivUserImage = (ImageView)convertView.findViewById(R.id.ivUserImage);
			holder.btnNotifications = (Button)convertView.findViewById(R.id.btnPlayChallenge);
			holder.btnNotifications.setOnClickListener(btnViewOrAddListener); 
			convertView.setTag(holder);
		}  
		else {  	
			holder = (NotificationsLViewHolder ) convertView.getTag();
		}
		data = notificationsList.get(position);
		
		// The row text and button are reset for every entry, so a recycled row does not show
		// another entry's text or button. A null entry or a type other than the three below ends
		// up with empty text and no button.
		strTop = "";
		strBottom = "";
		holder.btnNotifications.setVisibility(View.GONE);
		if(data!=null){
			String strType = data.getHistoryType();
			// A fresh ListInfo per bind keeps a recycled button from carrying a tag left over from
			// an earlier entry.
			ListInfo listInfo = new ListInfo();
			if(strType.equals("RESULT")){
				String strName = data.getOpponentName();
				String strResult = data.getUserResult();
				listInfo.action = "View";
				listInfo.challengeId = data.getChallengeId();
				// Stored so that a later "View" tap can fetch the entry by index. If the list is
				// replaced before the rows are rebound, that index points into the new list.
				listInfo.position = position;
				PALog.e("TEST","view pos: "+position);
				holder.btnNotifications.setTag(listInfo);
				holder.btnNotifications.setVisibility(View.VISIBLE);
				holder.btnNotifications.setBackgroundResource(R.drawable.btn_red_onoff);
				holder.btnNotifications.setText("View");
				
				// Result codes "1", "2" and "3" give win, lose and draw text. Any other value
				// leaves both lines empty while the "View" button stays shown.
				if(strResult.equals("1")){
					strTop = "1Victory point !";
					strBottom = "You beat "+strName;
				}else if(strResult.equals("2")){
					strTop = "Whoops... You Lose";
					strBottom = "To "+strName;
				}else if(strResult.equals("3")){
					strTop = "Draw game";
					strBottom = "With "+strName;
				}			
			}else if(strType.equals("FRIEND")){
				listInfo.action = "Add";
				listInfo.friendId = data.getFriendId();
				holder.btnNotifications.setTag(listInfo);
				holder.btnNotifications.setVisibility(View.VISIBLE);
				holder.btnNotifications.setBackgroundResource(R.drawable.btn_green_onoff);
				holder.btnNotifications.setText("Add");
				
				strTop = data.getFriendName();
				strBottom = "made you a friend!";
			}else if(strType.equals("NEWS")){
				listInfo.action = "OpenLink";
				listInfo.newsId = data.getNewsId();
				listInfo.position = position;
				holder.btnNotifications.setTag(listInfo);
				holder.btnNotifications.setVisibility(View.VISIBLE);
				holder.btnNotifications.setBackgroundResource(R.drawable.btn_blue_onoff);
				holder.btnNotifications.setText("View");
				
				strTop = data.getNewsTitle();
				strBottom = data.getNewsDate();
			}
		}
        holder.tvRandomOpponent.setText(strTop);
        holder.tvPendingChallenge.setText(strBottom);  
        return convertView;  
    }  
	
	public static class NotificationsLViewHolder {
		TextView tvRandomOpponent, tvPendingChallenge;
		ImageView ivUserImage;
		Button btnNotifications;
	}


	/**
	 * Dispatches on ListInfo.action. "View" and "OpenLink" look up the entry by its stored
	 * position, and "Add" uses the stored friend id.
	 */
	final View.OnClickListener btnViewOrAddListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				PALog.d("PA101","button: "+v.getTag());
				// The tag is the ListInfo set in getView. A tap on a view without one fails here,
				// and the catch below logs it.
				ListInfo listInfo =  (ListInfo) v.getTag();
				
				if(listInfo.action.equals("View")){
					PALog.d("PA101","view: "+listInfo.position);
					PAHistoryData mData = notificationsList.get(listInfo.position); 
					
					// A null or empty opponent id shows a toast instead of opening the result
					// screen.
					if((mData.getOpponentId()!=null) && (!mData.getOpponentId().equals(""))){
						PAManager.getInstance().setOpponentId(mData.getOpponentId());
						PAManager.getInstance().setOpponentName( mData.getOpponentName());
						String result = "";
						// The same codes become WIN, LOSE or DRAW for game_end_message. Any other
						// code sends an empty string.
						if(mData.getUserResult().equals("1")){result = "WIN";}
						else if(mData.getUserResult().equals("2")){result = "LOSE";}
						else if(mData.getUserResult().equals("3")){result = "DRAW";}					
				    	Intent endGameIntent = new Intent(context, PAGameEndActivity.class);
				    	
				    	// Scores are added only when non-empty. Non-numeric text makes
				    	// Integer.valueOf throw, the catch logs it, and no screen opens.
				    	if(!mData.getUserPaScore().equals("")){
				    		endGameIntent.putExtra("myPascore", Integer.valueOf(mData.getUserPaScore()));	    	
				    	}
				    	if(!mData.getUserAdScore().equals("")){
				    		endGameIntent.putExtra("myAdscore", Integer.valueOf(mData.getUserAdScore()));
				    	}
				    	endGameIntent.putExtra("game_end_message", result);
				    	endGameIntent.putExtra("challengetype", 1);
				    	endGameIntent.putExtra("PaOpponentScore", mData.getOpponentPaScore());
				    	endGameIntent.putExtra("AdOpponentScore", mData.getOpponentAdScore());
						endGameIntent.putExtra("TYPE", 1);
				    	context.startActivity(endGameIntent);
					}else{
						Toast.makeText(context, "This user is already deleted.", Toast.LENGTH_SHORT).show();
					}
										
				}else if(listInfo.action.equals("Add")){
					PALog.d("PA101","add");
					acceptFriendId = listInfo.friendId;
					addFriend();
				}else if(listInfo.action.equals("OpenLink")){
					PALog.d("PA101","openlink");			
					PAHistoryData mData = notificationsList.get(listInfo.position);
					String url = mData.getNewsLink();
					if (!url.startsWith("http://") && !url.startsWith("https://"))
					    url = "http://" + url;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(browserIntent);
				}
			} catch (Exception e) {
				PALog.d("TEST","error: "+e.getMessage());
			}
		}
	};
	
	public static class ListInfo{
		/**
		 * Filled per action in getView: position for "View" and "OpenLink", friendId for "Add".
		 */
		int  position;
    	/** ボタン名 **/
    	String action;
		String newsId;
		String friendId;
		String challengeId;
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the adapter. Posts
	 * from the background thread run on that thread.
	 */
	Handler handler = new Handler();

	void addFriend(){		
		// Kept in mProgress so the posted UI callback can dismiss it and clear the field
		// afterwards.
		mProgress = new ProgressDialog(context);
		mProgress.show();  	 
		mProgress.setContentView(R.layout.progress_dialog);

	    // Keeps the blocking accept and reload calls off the UI thread.
	    Thread addFriendThread = new Thread(addFriend);
	    addFriendThread.start();
	}
	
	// Accepts the friend request in the background, reloads the notifications, then opens the friend's profile.
	Runnable addFriend = new Runnable() {
	    public void run() {
	        try{	
	        	// Uses the auth number and key held by the PAManager singleton.
	        	mXmlResponseData = PAParseXml.acceptUser(acceptFriendId,
	                	PAManager.getInstance().mSignUpData.getAuthNumber(),
	                	PAManager.getInstance().mSignUpData.getAuthKey());	        	
	    		if(mXmlResponseData!=null){
	    			if(mXmlResponseData.getStatus().equals("OK")){
	    				try {
	    					PANotifyParcel notifyListData = PAParseXml.getNotifyList(
	    							PAManager.getInstance().mSignUpData.getAuthNumber(),
	    	    					PAManager.getInstance().mSignUpData.getAuthKey());
	    					// The adapter's list reference is replaced on the UI thread. The UI
	    					// callback below then calls notifyDataSetChanged.
	    					final ArrayList<PAHistoryData> list = notifyListData.mListHistoryData;
	    					handler.post(new Runnable() {
	    						public void run() {
	    							notificationsList = list;
	    						}
	    					});
	    					// Written from the background thread and read by the UI callback
	    					// below. If the reload throws, the count keeps its previous value.
	    					PAActivity.notificationsCount = String.valueOf(list.size());
	    				} catch (UnsupportedEncodingException e) {
	    					e.printStackTrace();
	    				}
	    			}else{
	    				PALog.e("PA101","cancel button error");
	    			}
	    		}
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	        
	        // This is posted whether or not the accept succeeded, so the dialog is always
	        // dismissed. The profile opens once the accept succeeded; else its reason is shown.
	        handler.post(new Runnable() {
	        public void run() {	
	        	if(mProgress!=null){
	        		mProgress.dismiss();
	        		mProgress = null;
	        	}
	        	
	        	// Sets a static TextView on the notifications activity directly, so that
	        	// activity's view must exist when this runs.
	        	PANotificationsActivity.tvNotificationsNo.setText(PAActivity.notificationsCount);
	        	notifyDataSetChanged();
	        	// A null response skips this check and falls through to open the profile. Only a
	        	// non-OK status shows the server message and stops.
	        	if(mXmlResponseData != null && !mXmlResponseData.getStatus().equals("OK")){
	        		Toast.makeText(context, mXmlResponseData.getMessage(), Toast.LENGTH_SHORT).show();
	        		return;
	        	}
				Intent intent = new Intent(context,PAMyFriendsProfileActivity.class);
				intent.putExtra("friendid", acceptFriendId);
				context.startActivity(intent);
	        }
	    });
	    }
	};
}
