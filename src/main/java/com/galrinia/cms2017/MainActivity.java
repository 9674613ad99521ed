package com.galrinia.cms2017;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zalvaza.ICalvoLiaMainActivity;
import com.zalvaza.applinks.CoreAppLinks;

/**
 * The game's main activity: starts Firebase, hosts the Unity player and hands new intents on to the
 * app links plugin.
 */
public class MainActivity extends UnityPlayerActivity implements ICalvoLiaMainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseApp.initializeApp(this);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		CoreAppLinks.getInstance().onNewIntent();
	}

	@Override
	public UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}

	@Override
	public Bundle getIntentExtras() {
		return getIntent().getExtras();
	}
}
