/*
 * Runs a voting screen as a tap cycle on one large button, driven by the state field: state 0
 * fetches a question, 1 submits the answer and 2 reopens the question. Each request starts the
 * spinner and hands a JSON body to LoadQuestionTask or SubmitAnswerTask, whose onLoaded calls
 * stopLoading and then handleQuestionResponse or handleVoteResponse here. Those handlers set the
 * next state, show a message looked up in AppConfig by number, and expand or collapse the layout
 * through animateLayout. The loading and animating flags gate both buttons, so taps are ignored
 * while a request or transition is in flight.
 */
package au.com.welvavan.evie.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.QuestionParser;
import au.com.welvavan.evie.Models.SessionStore;
import au.com.welvavan.evie.Models.m.Question;
import au.gov.qld.qfes.cgesdeploy.R;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class VotingFragment extends Fragment implements View.OnClickListener {
	RelativeLayout rootView;
	ScrollView scrollView;
	LinearLayout contentLayout;
	TextSwitcher messageSwitcher;
	RelativeLayout messageHolder;
	View continueButton;
	ImageView loadingImage;
	ImageView skipButton;
	ObjectAnimator spinAnimator;
	private Object userSession;
	/**
	 * True from the start of a transition until VoteAnimationListener sees the set end or cancel,
	 * or layoutContinueButton runs.
	 */
	boolean animating = false;
	/**
	 * True from startLoading until stopLoading, so taps are ignored while a request is
	 * outstanding.
	 */
	boolean loading = false;
	/**
	 * Toggled only on the animated path of animateLayout, as each set starts; showNetworkError
	 * reads it.
	 */
	boolean expanded = false;
	String deviceId;
	// 0: tap loads the next question, 1: tap submits the answer, 2: tap shows the question again
	int state = 0;
	String sessionId;
	String sessionName;
	String baseUrl;
	/**
	 * Request body for every question fetch, built once by loadSession with the session id.
	 */
	JSONObject sessionJson;
	/**
	 * Set only when QuestionParser returns a question; the state-1 tap and submitAnswer read its
	 * answer.
	 */
	Question currentQuestion;
	int highlightColour;
	/**
	 * Slide offset in pixels for the scroll view, message holder and skip button, from 100 dp;
	 * e.g. 200 px at density 2.0.
	 */
	int slideDistance;
	
	/**
	 * Inflates the layout, wires both buttons to onClick and shows the opening prompt, then
	 * recovers the session from the arguments before loadSession builds the request.
	 */
	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) { 
        rootView = (RelativeLayout) inflater.inflate( R.layout.voting, null );
        messageHolder = (RelativeLayout) rootView.findViewById( R.id.vote_message_holder );
        continueButton = rootView.findViewById( R.id.vote_continue );
        scrollView = (ScrollView) rootView.findViewById( R.id.vote_scroll );
        contentLayout = (LinearLayout) rootView.findViewById( R.id.vote_scroll_content );
        messageSwitcher = createMessageSwitcher();
        
        continueButton.setClickable( true );
        continueButton.setOnClickListener( this );
        
        loadingImage = (ImageView) rootView.findViewById( R.id.vote_loading );

        skipButton = (ImageView) rootView.findViewById( R.id.vote_skip );
        skipButton.setClickable( true );
        skipButton.setOnClickListener( this ); 

        ImageView arrowImage = (ImageView) rootView.findViewById( R.id.vote_arrow );
        arrowImage.setImageBitmap( BitmapUtils.tintedBitmap( getActivity(), R.drawable.vote_arrow, AppConfig.getInstance( getActivity() ).getColor(11) ) );
        
        // setCurrentText, so the first prompt appears without sliding in.
        showMessage( AppConfig.getInstance( getActivity() ).getString( 3008 ), false );
        
        userSession = SessionStore.getUserSession( getActivity() );
        deviceId = DeviceUtils.getDeviceId( getActivity() );
        baseUrl = AppConfig.getInstance( getActivity() ).baseUrl;
        
    	// Arguments are read only when the fields are empty, as when Android recreates the
    	// fragment; setSession fills both.
    	if ( sessionId == null ) {
    		Bundle sessionInfo = getArguments();
			sessionId = sessionInfo.getString( "sessionId" );
			sessionName = sessionInfo.getString( "sessionName" );
    	}
        
        AppConfig config = AppConfig.getInstance( getActivity() );
        TextView msgTop = (TextView) rootView.findViewById( R.id.vote_header );
        // The header's top padding adds the status bar height to the 16 dp edge; e.g. 16 dp is 32
        // px at density 2.0, so a 48 px bar gives 80 px.
        if ( DeviceUtils.hasTranslucentStatusBar() ) {
        	int edge = DeviceUtils.dpToPx( 16, getActivity() ); 
        	int extra = DeviceUtils.getStatusBarHeight( getActivity() );
        	msgTop.setPadding( edge, extra + edge, edge, edge );
        }
        msgTop.setBackgroundColor( config.getColor(8) );
        msgTop.setTextColor( config.getColor(9) );
        msgTop.setText( sessionName );
        // The child brought forward last is drawn on top, so child 0 ends above the header.
        rootView.bringChildToFront( msgTop );
        rootView.bringChildToFront( rootView.getChildAt(0) );
        
        // Must follow the session restore above, since the request body captures sessionId.
        loadSession();
        
        return rootView;
    }

	/**
	 * Keeps the session in the arguments as well as the fields, so onCreateView can recover it
	 * after recreation.
	 */
	public void setSession( String sessionId, String sessionName ) {
		this.sessionId = sessionId;
		this.sessionName = sessionName;
		Bundle sessionInfo = new Bundle();
		sessionInfo.putString( "sessionId", sessionId );
		sessionInfo.putString( "sessionName", sessionName );
		setArguments( sessionInfo );
	}
	
	/**
	 * With instant true, setText swaps views using the slide animations; otherwise setCurrentText
	 * replaces the text without animating.
	 */
	public void showMessage( String message, boolean instant ) {
        if ( instant )
        	messageSwitcher.setText( message );
        else
        	messageSwitcher.setCurrentText( message );
	}
	
	/**
	 * Must run before any question load or transition, since loadNextQuestion sends sessionJson
	 * and animateLayout uses slideDistance.
	 */
	private void loadSession() {
		try {
			sessionJson = AppConfig.buildRequest( getActivity() );
			sessionJson.put( "sessionId", sessionId );
		}
		catch ( JSONException e ) { }
    	highlightColour = AppConfig.getInstance( getActivity() ).getColor(11);
    	slideDistance = DeviceUtils.dpToPx( 100, getActivity() );
	}

	/**
	 * The spinner starts first, so loading is already true and further taps are ignored until
	 * onLoaded calls stopLoading.
	 */
	public void loadNextQuestion() {
    	startLoading();
    	new LoadQuestionTask( this, ApiEndpoints.voteQuestionUrl ).execute( sessionJson );
	}
	
	/**
	 * Builds a fresh body with question id and answer instead of reusing sessionJson; all puts
	 * happen before startLoading, so a JSONException leaves no spinner running.
	 */
	private void submitAnswer() throws JSONException {
        JSONObject json = AppConfig.buildRequest( getActivity() );
        json.put( "sessionId", sessionId );
        json.put( "questionId", currentQuestion.getQuestionId() );
        json.put( "answer", currentQuestion.getAnswer() );
    	startLoading();
    	new SubmitAnswerTask( this, ApiEndpoints.voteAnswerUrl ).execute( json );
	}
	
	/**
	 * Only 200 changes state and layout, moving to state 1 and expanding over the rendered
	 * question; 201 and other codes just replace the message. A missing key throws JSONException
	 * to the caller.
	 */
	void handleQuestionResponse( JSONObject response ) throws JSONException {
		int code = response.getInt( "response" );
		if ( code == 200 ) {
			state = 1;
			JSONObject questionJson = response.getJSONObject( "question" );
			showQuestion( questionJson );
			animateLayout( true );
		}
		else if ( code == 201 ) {
			showMessage( AppConfig.getInstance( getActivity() ).getString( 3010 ), true );
		}
		else {
			showMessage( AppConfig.getInstance( getActivity() ).getString( 3000 ), true );
		}
	}

	/**
	 * 200, 201 and 402 collapse to state 0, so the next tap fetches a question; 400, 401 and 500
	 * collapse to state 2, so it reopens the same question. Other codes change nothing, leaving
	 * state 1 and the expanded layout.
	 */
	void handleVoteResponse( JSONObject response ) throws JSONException {
		int code = response.getInt( "response" );
		switch ( code ) {
		case 200:
			state = 0;
			showMessage( AppConfig.getInstance( getActivity() ).getString( 3003 ), false );
			animateLayout( false );
			break;			
		case 201:
			state = 0;
			showMessage( AppConfig.getInstance( getActivity() ).getString( 3010 ), false );
			animateLayout( false );
			break;			
		case 400:
		case 500:
			state = 2;
			showMessage( AppConfig.getInstance( getActivity() ).getString( 3006 ), false );
			animateLayout( false );
			break;			
		case 401:
			state = 2;
			showMessage( AppConfig.getInstance( getActivity() ).getString( 3005 ), false );
			animateLayout( false );
			break;			
		case 402:
			state = 0;
			showMessage( AppConfig.getInstance( getActivity() ).getString( 3004 ), false );
			animateLayout( false );
			break;			
		}
	}

	/**
	 * The null check lets this run whether or not a spin is active; the rotation stays where
	 * cancel stops it.
	 */
	final void stopLoading() {
		if ( spinAnimator != null ) {
			spinAnimator.cancel();
			spinAnimator = null;
		}
	    loading = false;
	    loadingImage.setImageResource( R.drawable.vote_normal );
	}
	
	/**
	 * Cancels any earlier spinner so two animators never rotate the image at once.
	 */
	private void startLoading() {
		if ( spinAnimator != null ) {
			spinAnimator.cancel();
			spinAnimator = null;
		}
	    loading = true;
    	loadingImage.setImageResource( R.drawable.vote_loading );
    	spinAnimator = ObjectAnimator.ofFloat( loadingImage, "rotation", 0, 360 );
	    // The spin runs until stopLoading, one turn per 500 ms.
	    spinAnimator.setRepeatCount( ObjectAnimator.INFINITE );
	    spinAnimator.setDuration( 500 );
	    spinAnimator.setInterpolator( new LinearInterpolator() );
	    spinAnimator.start();
	}
	
	/**
	 * Jumps straight to the end layout, used below SDK 11: expanded docks a 90 dp button at the
	 * bottom, collapsed centres a 150 dp one. A 0 anchor clears the opposite rule so both never
	 * apply; animating is cleared here because no listener runs on this path.
	 */
	public void layoutContinueButton( boolean expand ) {
        animating = false;
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
		if ( expand ) {
    		scrollView.setVisibility( View.VISIBLE );
    		skipButton.setVisibility( View.VISIBLE );
            messageHolder.setVisibility( View.INVISIBLE );
            layout.addRule( RelativeLayout.CENTER_VERTICAL, 0 );
            layout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
            layout.width = DeviceUtils.dpToPx( 90, getActivity() );
            layout.height = layout.width;
		}
		else {
    		scrollView.setVisibility( View.INVISIBLE );
    		skipButton.setVisibility( View.INVISIBLE );
	        messageHolder.setVisibility( View.VISIBLE );
            layout.addRule( RelativeLayout.CENTER_VERTICAL, 1 );
            layout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 0 );
            layout.width = DeviceUtils.dpToPx( 150, getActivity() );
            layout.height =layout.width;
		}
		continueButton.setLayoutParams( layout );
		continueButton.requestLayout();
	}

	/**
	 * btnY is the button's top plus 20% of its height, and expansion the distance from there to
	 * the holder's top; e.g. top 300, height 150, holder top 800 gives btnY 330 and expansion 470
	 * px. getTop ignores translation, so these use the untranslated layout.
	 */
	public void animateLayout( boolean expand ) {
		if ( !animating ) {
			animating = true;
	        int btnY = (int) (continueButton.getTop() + continueButton.getHeight() * 0.2);
			int expansion = messageHolder.getTop() - btnY;
	        if ( Build.VERSION.SDK_INT < 11 )
	        	layoutContinueButton( expand );
	        else {
				AnimatorSet set = new AnimatorSet();
	        	if ( expand ) {
		        	// The button travels by expansion while shrinking to 60% and rotating to 15
		        	// degrees and back.
		        	set.playTogether(
		        		ObjectAnimator.ofFloat( scrollView, "alpha", 0f, 1f ),
		        		ObjectAnimator.ofFloat( scrollView, "translationY", -slideDistance, 0 ),
		        		ObjectAnimator.ofFloat( continueButton, "translationY", 0, expansion ),
		        		ObjectAnimator.ofFloat( continueButton, "scaleX", 1f, 0.6f ),
		        		ObjectAnimator.ofFloat( continueButton, "scaleY", 1f, 0.6f ),
		        		ObjectAnimator.ofFloat( continueButton, "rotation", 0, 15, 0 ),
		        		ObjectAnimator.ofFloat( messageHolder, "translationY", 0, slideDistance ),
		        		ObjectAnimator.ofFloat( skipButton, "translationY", -slideDistance, 0 ),
		        		ObjectAnimator.ofFloat( skipButton, "alpha", 0f, 1f ) 
		        	);
	        	}
	        	else {
		        	set.playTogether(
		        		ObjectAnimator.ofFloat( scrollView, "alpha", 1f, 0f ),
		        		ObjectAnimator.ofFloat( scrollView, "translationY", 0, -slideDistance ),
		        		ObjectAnimator.ofFloat( continueButton, "translationY", expansion, 0 ),
		        		ObjectAnimator.ofFloat( continueButton, "scaleX", 0.6f, 1f ),
		        		ObjectAnimator.ofFloat( continueButton, "scaleY", 0.6f, 1f ),
		        		ObjectAnimator.ofFloat( continueButton, "rotation", 0, -15, 0 ),
		        		ObjectAnimator.ofFloat( messageHolder, "translationY", slideDistance, 0 ),
		        		ObjectAnimator.ofFloat( skipButton, "translationY", 0, -slideDistance ),
		        		ObjectAnimator.ofFloat( skipButton, "alpha", 1f, 0f ) 
		        	);
	        	}
	        	set.addListener( new VoteAnimationListener( this ) );
		        set.setInterpolator( new OvershootInterpolator() );
		        set.setDuration( 500 );
	        	set.start();
	        	// Flipped as the set starts, so it already holds the target layout during the
	        	// transition.
	        	expanded = !expanded;
	        }
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Old views are cleared first, so a null parse leaves the area empty and currentQuestion
	 * unchanged.
	 */
	private void showQuestion( JSONObject questionJson ) throws JSONException {
		contentLayout.removeAllViews();
		Question question = QuestionParser.parse( questionJson );
		if ( question != null ) {
			currentQuestion = question;
			question.render( getActivity(), getActivity().getLayoutInflater(), contentLayout, highlightColour );
		}
	}
	
	/**
	 * The factory must be set before any text is shown, since the switcher builds its two views
	 * from it; new text slides in from the left, old out to the right.
	 */
	private TextSwitcher createMessageSwitcher() {
        TextSwitcher switcher = (TextSwitcher) rootView.findViewById( R.id.vote_message );
        switcher.setFactory( new MessageViewFactory( this ) );
        Animation in = AnimationUtils.loadAnimation( getActivity(), android.R.anim.slide_in_left );
        Animation out = AnimationUtils.loadAnimation( getActivity(), android.R.anim.slide_out_right );
        switcher.setInAnimation( in );
        switcher.setOutAnimation( out );
		return switcher;
	}

	/**
	 * Text slides in only when collapsed and is set directly while expanded; state is unchanged,
	 * so the next tap retries the same step.
	 */
	final void showNetworkError() {
		showMessage( AppConfig.getInstance( getActivity() ).getString( 3007 ), !expanded );
	}

	@Override
	public void onClick( View view ) {
		if ( view.equals( continueButton ) ) {
			if ( !loading && !animating ) {
				if ( state == 0 )
					loadNextQuestion(); // load
				else if ( state == 1 ) {
					// An unanswered question is not sent: the layout collapses to a prompt, and
					// state 2 makes the next tap bring it back.
					if ( currentQuestion.isAnswered() ) {
						try {
							submitAnswer();
						}
						catch ( JSONException e ) {
							e.printStackTrace();
						}
					}
					else {
						state = 2;
						showMessage( AppConfig.getInstance( getActivity() ).getString( 3001 ), false );
						animateLayout( false );
					}
				}
				else if ( state == 2 ) { // go back to question
					// The question views were not cleared, so expanding shows the same question
					// again.
					state = 1;
					animateLayout( true );
				}
					
			}
		}
		else if ( view.equals( skipButton ) ) {
			// Skip discards the current question and goes back to state 0 without contacting the
			// server; only while the question is shown, as the faded-out button stays clickable.
			if ( !loading && !animating && state == 1 ) {
				state = 0;
				showMessage( AppConfig.getInstance( getActivity() ).getString( 3002 ), false );
				animateLayout( false );
			}
		}
	}
		
}
