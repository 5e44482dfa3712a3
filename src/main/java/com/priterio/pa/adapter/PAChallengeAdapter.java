/*
 * Lists the user's current challenges and turns each row's button into Play or Taunt. Play copies
 * that row's challenge id, opponent name and scores into PAManager and starts the challenge game.
 * Taunt shows a progress dialog and sends a cancel request on a background thread. On success it
 * reloads the current games list from the server, then on the UI thread swaps in the new list,
 * updates the games count label and dismisses the dialog. The click handler passes values through
 * the accept fields rather than through arguments, so each action reads what the latest click
 * wrote.
 */
package com.priterio.pa.adapter;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.priterio.pa.data.PAChallengeData;
import com.priterio.pa.data.PANotifyParcel;
import com.priterio.pa.data.PAXmlResponseData;
import com.priterio.pa.ui.PAActivity;
import com.priterio.pa.ui.PANotificationsActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PAChallengeAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The list the views read; after a successful cancel it is replaced on the UI thread by a
	 * freshly fetched list.
	 */
	private ArrayList<PAChallengeData> challengesList;
	private String acceptChallengeId, acceptOpponentName,
			acceptOpponentPAScore, acceptOpponentADScore;
	/**
	 * Holds the entry of the row bound most recently and is overwritten on every getView call.
	 */
	private PAChallengeData data;

	private int layoutId; 
	/**
	 * Created in cancelRequest and nulled when the posted UI runnable dismisses it, so a later
	 * cancel always creates a new dialog.
	 */
	private ProgressDialog mProgress;
	
	/**
	 * Written by the background cancel thread and read later by the runnable it posts to the UI
	 * thread.
	 */
	private PAXmlResponseData mXmlResponseData;
	
	
	public PAChallengeAdapter(Context context, int layout, ArrayList<PAChallengeData> challengesList) {
		this.context = context;
		this.challengesList = challengesList;
		layoutId = layout;
	}

	@Override
	public int getCount() {

		if (challengesList != null)
			return challengesList.size();
		else
			return 0;

	}

	@Override
	public Object getItem(int position) {

		// A null list gives null rather than throwing; out-of-range positions still throw.
		if (challengesList != null)
			return challengesList.get(position);
		else
			return null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		PALog.d("test list", "posion is " + Integer.toString(position));

		ChallengesLViewHolder holder;

		// Inflates a row and looks up its views only when no view is passed in for reuse;
		// otherwise it takes the holder from the tag.
		if (view == null) {

			holder = new ChallengesLViewHolder();
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(layoutId, null);

			holder.btnPlayChallenge = (Button) view
					.findViewById(R.id.btnPlayChallenge);

			holder.tvRandomOpponent = (TextView) view
					.findViewById(R.id.tvRandomOpponent);

			holder.tvPendingChallenge = (TextView) view
					.findViewById(R.id.tvPendingChallenge);

			holder.ivUserImage = (ImageView) view
					.findViewById(R.id.ivUserImage);

			view.setTag(holder);

		} else {

			holder = (ChallengesLViewHolder) view.getTag();

		}

		data = challengesList.get(position);

		String strName = "";
		String strMessage = "";

		if (data != null) {
			strName = data.getOpponentName();
			String strOpponentScore = data.getOpponentPaScore();

			// no opponent name means a random-opponent challenge still waiting
			if (strName == null || strName.equals("")) {
				strName = "Random Opponent ";
				strMessage = "pending challenge";
				holder.btnPlayChallenge.setVisibility(View.GONE);
			} else {

				// Carries this row's values on the button's tag so that the click handler acts on
				// the row's current entry, even after the view has been recycled.
				ListInfo listInfo = new ListInfo();

				// A non-empty opponent score marks a challenge sent to this user and shows Play.
				// An empty score marks one still pending and shows Taunt. No score hides the button.
				if (strOpponentScore != null) {
					if (!strOpponentScore.equals("")) {
						strMessage = "has challenged you";

						holder.btnPlayChallenge.setVisibility(View.VISIBLE);
						listInfo.action = "accept";
						listInfo.challengeId = data.getChallengeId();
						listInfo.opponentName = data.getOpponentName();
						listInfo.opponentPAScore = strOpponentScore;
						listInfo.opponentADScore = data.getOpponentAdScore();

						holder.btnPlayChallenge
								.setBackgroundResource(R.drawable.btn_green_onoff);
						holder.btnPlayChallenge.setTag(listInfo);
						holder.btnPlayChallenge.setText("Play");

					} else {
						strMessage = "pending challenge";

						holder.btnPlayChallenge.setVisibility(View.VISIBLE);
						listInfo.action = "cancel";
						listInfo.challengeId = data.getChallengeId();
						listInfo.opponentName = data.getOpponentName();

						holder.btnPlayChallenge
								.setBackgroundResource(R.drawable.btn_blue_onoff);
						holder.btnPlayChallenge.setTag(listInfo);
						holder.btnPlayChallenge.setText("Taunt");
					}
				} else {
					holder.btnPlayChallenge.setVisibility(View.GONE);
				}

				// A new listener is set on each bind. It takes its values from the clicked
				// button's tag rather than from position or the data field, both of which change
				// as other rows are bound.
				holder.btnPlayChallenge
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								try {

									ListInfo listInfo = (ListInfo) v.getTag();

									// Accept copies all four values and starts the game at once.
									// Cancel needs only the challenge id, which the background
									// request reads from acceptChallengeId.
									if (listInfo.action.equals("accept")) {

										PALog.d("PA101", "accept");

										acceptChallengeId = listInfo.challengeId;
										acceptOpponentName = listInfo.opponentName;
										acceptOpponentPAScore = listInfo.opponentPAScore;
										acceptOpponentADScore = listInfo.opponentADScore;
										acceptChallenge();

									} else if (listInfo.action.equals("cancel")) {

										PALog.d("PA101", "cancel");
										acceptChallengeId = listInfo.challengeId;
										cancelRequest();
									}

								} catch (Exception e) {
									PALog.d("TEST", "error: " + e.getMessage());
								}

							}
						});

			}

		}

		PALog.d("test list", data.getChallengeId());

		holder.tvRandomOpponent.setText(strName);
		holder.tvPendingChallenge.setText(strMessage);
		// Every row shows the same default user drawable; no opponent picture is loaded.
		holder.ivUserImage.setImageResource(R.drawable.user);

		return view;
	}

	public static class ChallengesLViewHolder {

		Button btnPlayChallenge;
		TextView tvRandomOpponent, tvPendingChallenge;
		ImageView ivUserImage;
	}

	/**
	 * Row values stored on the button tag; action is either "accept" for Play or "cancel" for
	 * Taunt.
	 */
	public static class ListInfo {

		String action;
		String opponentName;
		String challengeId;
		String opponentPAScore, opponentADScore;
	}

			/**
			 * Must run on the UI thread, since it builds and shows a dialog. The custom layout is
			 * set after show because the dialog installs its own content when first shown, which
			 * would replace a layout set earlier.
			 */
			void cancelRequest()
			{
				mProgress = new ProgressDialog(context);
				mProgress.show();
				mProgress.setContentView(R.layout.progress_dialog);
				
				// Each call starts a new thread that runs the same Runnable, which reads the
				// shared acceptChallengeId field.
				Thread thread = new Thread(cancelRequest);
				thread.start();
			}
			
			/**
			 * Bound to the Looper of the thread that builds the adapter, normally the UI thread;
			 * every UI update from the cancel thread goes through it.
			 */
			Handler handler = new Handler();
			Runnable cancelRequest = new Runnable()
			{
			public void run()
				{
					try 
					{
					    // Sends the cancel for the challenge id from the last Taunt click, signed
					    // with the auth number and key from the sign-up data.
					    mXmlResponseData = PAParseXml.cancelChallenge(acceptChallengeId, 
							PAManager.getInstance().mSignUpData.getAuthNumber(), 
							PAManager.getInstance().mSignUpData.getAuthKey());

					    if(mXmlResponseData != null)
					    {
					    	// Only an "OK" status triggers the reload; any other status is logged
					    	// here and later shown as a toast on the UI thread.
					    	if(mXmlResponseData.getStatus().equals("OK"))
					    	{
								 
								    try 
								    {
								    	 PANotifyParcel notifyParcel = PAParseXml.getCurrentGamesList(PAManager.getInstance().mSignUpData.getAuthNumber(), 
															PAManager.getInstance().mSignUpData.getAuthKey());
									
											final ArrayList<PAChallengeData> list = notifyParcel.mListChallengeData;
											// The list the views read is only replaced on the UI thread.
											handler.post(new Runnable() {
												public void run() {
													challengesList = list;
												}
											});
									
											// Set on the background thread before the final
											// runnable is posted, so the label update that runs
											// later on the UI thread reads the new count.
											PAActivity.currentGamesCount = String.valueOf(list.size());
							
									
										}
									catch (UnsupportedEncodingException e) 
										{
							
											e.printStackTrace();
										}

					    	}
					    	else
					    	{
							    	PALog.e("PA101", "cancel button error");
					    	}
					    }
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}        	
					
					// This is posted whatever the outcome, so the dialog is always dismissed and
					// the count label and list always refresh. A refused cancel shows its reason.
					handler.post(new Runnable()
						{
							public void run()
							{
							  	if(mProgress != null)
								{
								  	mProgress.dismiss();
					        	  	mProgress = null;
					        	}
							  	if(mXmlResponseData != null && !mXmlResponseData.getStatus().equals("OK"))
							  	{
							  		Toast.makeText(context, mXmlResponseData.getMessage(), Toast.LENGTH_SHORT).show();
							  	}
							  	
							  	// Writes to a static TextView on PANotificationsActivity, so that
							  	// activity must already have set it.
							  	PANotificationsActivity.tvCurrentGamesNo.setText(PAActivity.currentGamesCount);
							  	// Both runnables go to the same Handler, which runs them in
							  	// posting order, so the list swap above is done before the views
							  	// are refreshed here.
							  	notifyDataSetChanged();
							}
						});
					
				}};

			/**
			 * Reads the accept fields that the Play click wrote just before this call, so the
			 * values must be set first. Every value is pushed into PAManager before
			 * startChallengeGame runs.
			 */
			private void acceptChallenge() 
			{
			      	PAManager.getInstance().setChallengeType(3);
					
					PAManager.getInstance().setChallengeId(acceptChallengeId);
					
					PAManager.getInstance().setOpponentName(acceptOpponentName);
					
					PAManager.getInstance().setOpponentPAScore(acceptOpponentPAScore);
					
					PAManager.getInstance().setOpponentADScore(acceptOpponentADScore);
					
					PAManager.getInstance().startChallengeGame();
					
				
			}
		
}
