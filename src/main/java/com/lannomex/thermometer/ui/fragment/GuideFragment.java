/*
 * Shows the guide screen: a menu page, and a second page whose list shows either product
 * instructions or common problems, all inside a two-child ViewSwitcher. switchPage keeps the
 * header title, the back arrow and the switcher's displayed child in step, and menu clicks load
 * the adapter before switching. Navigation events from EventBus can return the view to the menu.
 * Checking for updates first asks for storage permission. Once it is granted, checkUpdates drives
 * a single progress dialog through the checking, new-version, download and failure states, then
 * hands a verified APK to the install dialog.
 */
package com.lannomex.thermometer.ui.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.R;
import com.lannomex.thermometer.net.ThermometerApi;
import com.lannomex.thermometer.event.NavigationEvent;
import com.lannomex.thermometer.model.GuideItem;
import com.lannomex.thermometer.model.Sensor;
import com.lannomex.thermometer.ui.adapter.GuideAdapter;
import com.lannomex.thermometer.util.AppUtils;
import com.lannomex.thermometer.util.DialogHelper;
import com.lannomex.thermometer.util.UemiFileProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class GuideFragment extends BaseFragment implements GuideAdapter.OnGuideItemClickListener {

	private static final String TAG = GuideFragment.class.getSimpleName();

	/**
	 * Child 0 is the menu; every sub-page is shown in child 1, and only the adapter's items and
	 * the header title tell them apart.
	 */
	@BindView(R.id.guide_switcher)
	ViewSwitcher mSwitcher;
	@BindView(R.id.guide_recycler)
	RecyclerView mRecyclerView;
	@BindView(R.id.guide_version)
	TextView mVersion;
	@BindView(R.id.head_arrow)
	ImageView mArrow;
	@BindView(R.id.head_content)
	TextView mTitle;

	/**
	 * One adapter serves both sub-pages; its items are replaced each time the instructions or
	 * problems entry is clicked.
	 */
	private GuideAdapter adapter;

	/**
	 * Built once in setupViews and reused for every arrow fade, so they must exist before any
	 * animated switchPage call.
	 */
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Binding must come before the version text and setupViews, since both use bound fields;
		// the EventBus registration here is paired with the unregister in onDestroyView.
		View view = inflater.inflate(R.layout.fragment_guide, container, false);
		ButterKnife.bind(this, view);
		EventBus.getDefault().register(this);
		mVersion.setText(AppUtils.getVersionName(activity));
		setupViews();
		return view;
	}

	private void setupViews() {
		// Both fades last 500 ms: in goes from transparent to opaque, out goes the reverse.
		fadeInAnimation = new AlphaAnimation(0f, 1f);
		fadeInAnimation.setDuration(500);

		fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setDuration(500);

		// The fragment is the adapter's item click listener, so taps on list rows arrive at
		// onItemClick.
		adapter = new GuideAdapter(activity);
		adapter.setOnItemClickListener(this);
		LinearLayoutManager manager = new LinearLayoutManager(activity);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setAdapter(adapter);
		((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		// Starts on the menu with no slide or fade, so first display is instant.
		switchPage(0, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to the permission helper, which calls back into onStorageGranted,
		// showRationale or the denied hooks below.
		StoragePermissionHelper.onPermissionResult(this, requestCode, grantResults);
	}

	/**
	 * Only reached through the permission helper, so the update check never starts until storage
	 * access is granted.
	 */
	void onStorageGranted() {
		// Check updates if storage permission has grant
		checkUpdates();
	}

	/**
	 * The PermissionRequest is passed to the dialog so the user's answer can continue or cancel
	 * the pending request.
	 */
	void showRationale(PermissionRequest callback) {
		DialogHelper.showPermissionDialog(activity, R.string.str_guide_storage_request, callback);
	}

	void onStorageDenied() {
		DialogHelper.showInfoDialog(activity, R.string.str_permission_denied, R.string.str_guide_storage_denied);
	}

	/**
	 * Same denied message as onStorageDenied, so either callback from the permission helper gives
	 * the user the same result.
	 */
	void onStorageRefused() {
		DialogHelper.showInfoDialog(activity, R.string.str_permission_denied, R.string.str_guide_storage_denied);
	}

	/**
	 * Events arrive only between onCreateView and onDestroyView; any type other than 0 or 2, or
	 * any value other than 4, leaves the page unchanged.
	 */
	@Subscribe
	public void onNavigationEvent(NavigationEvent event) {
		// Type 0 with value 4 snaps straight back to the menu; type 2 with value 4 also returns to
		// the menu, animated, but only when a sub-page is showing.
		switch (event.getType()) {
			case 0:
				if (event.getValue() == 4) {
					switchPage(0, false);
				}
				break;
			case 2:
				if (event.getValue() == 4) {// now is guide-off to home or other pages
					if (mSwitcher.getDisplayedChild() != 0) {// if view is not on first page
						switchPage(0, true);// ensure when navigate back to guide page, comes to a first page
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Show a dialog when update apk download completed
	 * @param file APK file
	 */
	private void showInstallDialog(final File file) {
		// The positive button builds a view intent for the APK, and the negative button only
		// closes the dialog.
		MaterialDialog dialog = DialogHelper.createBaseDialog(activity)
				.title(R.string.str_guide_download_complete)
				.titleGravity(GravityEnum.CENTER)
				.content(R.string.str_guide_download_complete_tips, true)
				.positiveText(R.string.str_install).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						Intent intent = new Intent();
						// Android 7.0以上版本的应用跳转安装要依赖FileProvider
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							// Below N a plain file URI can be handed to the installer, and
							// NEW_TASK lets it start as its own task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						} else {
							// From N on, passing a file URI to another app throws
							// FileUriExposedException, so a content URI from the provider is used
							// and the installer gets temporary read access; the authority string
							// must match the one the provider is declared under.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setAction(Intent.ACTION_VIEW);
							Uri uri = UemiFileProvider.getUriForFile(activity, "com.lannomex.thermometer.util.UemiFileProvider", file);
							intent.setDataAndType(uri, "application/vnd.android.package-archive");
						}
						startActivity(intent);
					}
				}).negativeText(R.string.str_cancel)
				.build();
		// Content text is enlarged to 16 dip after build, because the builder call above sets only
		// its text.
		dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		dialog.show();
	}

	/**
	 * Switch to a new view page,
	 * pages after the first one share the switcher's second child
	 * @param child page index
	 */
	private void switchPage(int child, boolean animate) {
		// The title is shown on every page, so it is set visible up front instead of in each case.
		mTitle.setVisibility(View.VISIBLE);
		switch (child) {
			case 0:
				if (animate) {
					// On the menu the arrow has nothing to go back to, so it fades out and is then
					// hidden.
					mArrow.startAnimation(fadeOutAnimation);
				}
				mArrow.setVisibility(View.INVISIBLE);
				mTitle.setText(R.string.str_guide_about);
				break;
			case 1:
				if (animate) {
					mArrow.startAnimation(fadeInAnimation);
				}
				mArrow.setVisibility(View.VISIBLE);
				mTitle.setText(R.string.str_guide_instructions);
				break;
			case 2:
				if (animate) {
					mArrow.startAnimation(fadeInAnimation);
				}
				mArrow.setVisibility(View.VISIBLE);
				mTitle.setText(R.string.str_guide_problem);
				break;
			default:
				break;
		}
		if (mSwitcher != null) {
			if (animate) {
				// Returning to child 0 slides content in from the left; any sub-page slides in
				// from the right, so the direction matches back versus forward.
				if (child == 0) {
					mSwitcher.setInAnimation(activity, R.anim.slide_in_left);
					mSwitcher.setOutAnimation(activity, R.anim.slide_out_right);
				} else {
					mSwitcher.setInAnimation(activity, R.anim.slide_in_right);
					mSwitcher.setOutAnimation(activity, R.anim.slide_out_left);
				}
			} else {
				// Clearing both animations makes a non-animated switch instant instead of reusing
				// the last slide.
				mSwitcher.setInAnimation(null);
				mSwitcher.setOutAnimation(null);
			}
			// Page indexes 1 and 2 share switcher child 1. For example, switchPage(2, true) fades
			// the arrow in, sets the problem title, picks the right-slide animations and then
			// displays child 1.
			if (child >= 1) {
				child = 1;
			}
			mSwitcher.setDisplayedChild(child);
		}
	}

	private List<GuideItem> getIntroduceItems() {
		List<GuideItem> items = new ArrayList<>();
		// The array must hold at least three entries, because only indexes 0 to 2 are read below;
		// an entry that is not a resource yields id 0.
		TypedArray typedArray = getResources().obtainTypedArray(R.array.array_guide_introduces);
		final int resourceCount = typedArray.length();
		int[] resIds = new int[resourceCount];
		for (int i = 0; i < resourceCount; i++) {
			resIds[i] = typedArray.getResourceId(i, 0);
		}
		// The ids are copied into resIds before recycle, since the TypedArray must not be read
		// after it is recycled.
		typedArray.recycle();
		// Type 0 items pair a title string with an image resource taken from the array, in array
		// order.
		items.add(new GuideItem(0, R.string.str_guide_image_features, resIds[0]));
		items.add(new GuideItem(0, R.string.str_guide_image_instructions, resIds[1]));
		items.add(new GuideItem(0, R.string.str_guide_image_battery, resIds[2]));
		return items;
	}

	private List<GuideItem> getProblemItems() {
		List<GuideItem> items = new ArrayList<>();
		// Type 1 items pair a title string id with a content string id, giving fifteen entries in
		// fixed order.
		items.add(new GuideItem(1, R.string.str_cp_01_title, R.string.str_cp_01_content));
		items.add(new GuideItem(1, R.string.str_cp_02_title, R.string.str_cp_02_content));
		items.add(new GuideItem(1, R.string.str_cp_03_title, R.string.str_cp_03_content));
		items.add(new GuideItem(1, R.string.str_cp_04_title, R.string.str_cp_04_content));
		items.add(new GuideItem(1, R.string.str_cp_05_title, R.string.str_cp_05_content));
		items.add(new GuideItem(1, R.string.str_cp_06_title, R.string.str_cp_06_content));
		items.add(new GuideItem(1, R.string.str_cp_07_title, R.string.str_cp_07_content));
		items.add(new GuideItem(1, R.string.str_cp_08_title, R.string.str_cp_08_content));
		items.add(new GuideItem(1, R.string.str_cp_09_title, R.string.str_cp_09_content));
		items.add(new GuideItem(1, R.string.str_cp_10_title, R.string.str_cp_10_content));
		items.add(new GuideItem(1, R.string.str_cp_11_title, R.string.str_cp_11_content));
		items.add(new GuideItem(1, R.string.str_cp_12_title, R.string.str_cp_12_content));
		items.add(new GuideItem(1, R.string.str_cp_13_title, R.string.str_cp_13_content));
		items.add(new GuideItem(1, R.string.str_cp_14_title, R.string.str_cp_14_content));
		items.add(new GuideItem(1, R.string.str_cp_15_title, R.string.str_cp_15_content));
		return items;
	}

	@OnClick({R.id.head_arrow, R.id.guide_updates, R.id.guide_instructions, R.id.guide_problem, R.id.guide_store})
	void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_arrow:// head arrow
				switchPage(0, true);// back to main page
				break;
			case R.id.guide_updates:// check updates item
				// This does not call checkUpdates directly; the helper asks for storage access,
				// and checkUpdates runs from onStorageGranted.
				StoragePermissionHelper.requestStoragePermission(this);// check updates if granted
				break;
			case R.id.guide_instructions:// product instructions item
				// Items are swapped before the switch, so the list is already filled when the
				// slide starts.
				adapter.setItems(getIntroduceItems());// set items
				switchPage(1, true);// switch to next page
				break;
			case R.id.guide_problem:// commonly problem item
				adapter.setItems(getProblemItems());// set items
				switchPage(2, true);// switch to next page
				break;
			case R.id.guide_store:// online store item
				// Confirming opens a fixed web page through ACTION_VIEW in whatever app handles
				// it; cancelling only closes the dialog.
				MaterialDialog dialog = DialogHelper.createBaseDialog(activity)
						.title(R.string.str_guide_online_store)
						.titleGravity(GravityEnum.CENTER)
						.content(R.string.str_guide_online_store_tips, true)
						.positiveText(R.string.str_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						Uri uri = Uri.parse("https://item.jd.com/13188573341.html");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}).negativeText(R.string.str_cancel)
						.build();
				dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				dialog.show();
				break;
		}
	}

	/**
	 * Check if there are updates
	 */
	private void checkUpdates() {
		// show a status dialog
		final MaterialDialog dialog = DialogHelper.createBaseDialog(activity)
				.title(R.string.str_guide_check_updates)
				.titleGravity(GravityEnum.CENTER)
				.progress(false, 100, false)
				.canceledOnTouchOutside(false).cancelable(false)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.build();
		// This dialog is reused for every later stage: checking, new version found, downloading,
		// and download error. It starts determinate with a maximum of 100 and cannot be cancelled,
		// and its negative callback dismisses it at any stage.
		dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		dialog.show();

		// start check updates
		ThermometerApi.checkVersion(AppUtils.getVersionCode(activity), new ThermometerApi.VersionCallback() {
			@Override
			public void onCode(final int code) {
				// Each result is posted through runOnUiThread before it touches any view, so the
				// API callbacks do not have to arrive on the main thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();// close dialog
						// Any code other than 0 or 1 ends in the no-updates message.
						switch (code) {
							case 0:// network error, is not available
								DialogHelper.showInfoDialog(activity, R.string.str_error_network, R.string.str_guide_error_network);
								break;
							case 1:// server error, no data response
								DialogHelper.showInfoDialog(activity, R.string.str_error_server, R.string.str_guide_error_server);
								break;
							default:// no need to update
								DialogHelper.showInfoDialog(activity, R.string.str_guide_no_updates, R.string.str_guide_no_updates_tips);
								break;
						}
					}
				});
			}

			@Override
			public void onUpdateAvailable(final Sensor sensor) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// reset dialog content, cause it now has new version describe
						dialog.setTitle(R.string.str_guide_version_new);// new version find
						dialog.setContent(sensor.getVersionName());// version describe
						dialog.setProgress(100);// reset progress to it's full length
						// Once a new version is found, the user may dismiss the dialog instead of
						// downloading.
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(true);
						dialog.getActionButton(DialogAction.POSITIVE).setText(R.string.str_update);// change button text
						dialog.getActionButton(DialogAction.NEGATIVE).setText(R.string.str_cancel);// change button text
						// The positive button's own listener is replaced, so pressing it keeps the
						// dialog open and turns it into the download view.
						dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Both buttons are hidden and cancelling is blocked while
								// downloading, so only a callback below can close or change the
								// dialog.
								dialog.setTitle(R.string.str_guide_downloading);
								dialog.setProgress(0);
								dialog.setCancelable(false);
								dialog.setCanceledOnTouchOutside(false);
								dialog.getActionButton(DialogAction.POSITIVE).setVisibility(View.GONE);
								dialog.getActionButton(DialogAction.NEGATIVE).setVisibility(View.GONE);
								// download updates from it address
								ThermometerApi.downloadApk(sensor.getApkUrl(), new ThermometerApi.DownloadCallback() {
									@Override
									public void onComplete(final File file) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Only an APK that passes verification reaches the
												// install dialog; otherwise the same dialog turns
												// into an error message.
												if (AppUtils.verifyApk(activity, file)) {
													dialog.dismiss();
													showInstallDialog(file);
												} else { // verify failed, show the error description
													// The error state makes the dialog cancellable again
													// and shows only the negative button, relabelled as
													// confirm; its onNegative callback from the builder
													// dismisses the dialog.
													dialog.setTitle(R.string.str_guide_download_failed);
													dialog.getContentView().setTextColor(Color.RED);
													dialog.setContent(R.string.str_guide_download_error);
													dialog.setProgress(100);
													dialog.setCancelable(true);
													dialog.setCanceledOnTouchOutside(true);
													dialog.getActionButton(DialogAction.NEGATIVE).setText(R.string.str_confirm);
													dialog.getActionButton(DialogAction.NEGATIVE).setTextSize(18);
													dialog.getActionButton(DialogAction.NEGATIVE).setVisibility(View.VISIBLE);
												}
											}
										});

									}

									@Override
									public void onProgress(int progress) {
										// The value is drawn against the maximum of 100 given in
										// the builder.
										dialog.setProgress(progress);// update download progress
									}

									@Override
									public void onDownloadFailed() {
										// The progress dialog is closed before the failure message
										// is posted, so the two dialogs do not stack.
										dialog.dismiss();
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DialogHelper.showInfoDialog(activity, R.string.str_guide_download_failed, R.string.str_guide_download_failed_tips);
											}
										});
									}
								});
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Reports the menu page both when child 0 is displayed and when the switcher is not bound.
	 */
	public boolean isOnFirstPage() {
		return mSwitcher == null || mSwitcher.getDisplayedChild() == 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering ends delivery of NavigationEvents to this fragment once its views are
		// gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onItemClick(View itemView, int itemType, int position) {
		// List row clicks are only logged, with the row's item type and position.
		Log.e(TAG, "ItemType:" + itemType + " Position：" + position);
	}
}
