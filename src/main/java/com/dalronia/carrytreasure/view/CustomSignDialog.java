/*
 * Builds the daily sign-in dialog from a caller-chosen layout. For custome_signed_layout, create
 * shows the streak and point totals, plays a repeated flip animation on the sign button, hides the
 * streak banner after two seconds, marks the week's day icons from the streak value and wires the
 * exchange button to open PointsActivity. For any other layout it wires the sign_login area to the
 * positive listener instead. In both cases the sign_close image is wired to the negative listener
 * or hidden. The Builder's counters clickCount and flipCount outlive a single create, so repeated
 * create calls on one Builder see different animation behavior.
 */
package com.dalronia.carrytreasure.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.PointsActivity;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.saleshelper.R;

public class CustomSignDialog extends Dialog{
	public CustomSignDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		/**
		 * Layout to inflate; comparing it with custome_signed_layout picks which of the two setups
		 * create performs.
		 */
		private int resId;
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Streak value as text; create shows it and also passes it to changeImg, which expects "0"
		 * to "6".
		 */
		private String lastingdays;
		String weekcheck;
		String sumpoints;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Bumped once per playFlipAnimation2 call; its parity picks the sign button image.
		 */
		int clickCount = 0;
		/**
		 * Counts completed runs of the flip-in animation; the restart loop stops once it reaches
		 * 3.
		 */
		int flipCount = 0;
		String exchangeurl;
		String mypointsurl;
		String addpoints;

		/**
		 * exhangeurl is later sent to PointsActivity as the "desurl" extra when the exchange
		 * button is tapped.
		 */
		public Builder(Context context,int resId,String lastingdays,String sumpoints,String weekcheck,String exhangeurl,String mypointsurl,String addpoints) {
			this.context = context;
			this.resId = resId;
			this.lastingdays = lastingdays;
			this.sumpoints = sumpoints;
			this.weekcheck = weekcheck;
			this.exchangeurl = exhangeurl;
			this.mypointsurl = mypointsurl;
			this.addpoints = addpoints;

		}

		/**
		 * Set a custom content view for the Dialog.
		 * If a message is set, the contentView is not
		 * added to the Dialog...
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// The cast only works for plain-text string resources; styled text is not a String and
			// throws ClassCastException.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomSignDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomSignDialog dialog = new CustomSignDialog(context,
					R.style.Dialog);
			// Layout has to contain sign_close, plus either the signed-layout views or sign_login,
			// since create looks them up without null checks.
			final View layout = inflater.inflate(resId, null);
			// In debug builds back presses and outside touches cannot cancel the dialog, so it
			// closes only through its buttons.
			if (Constant.DEBUG){
				dialog.setCancelable(false);
			}
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (resId == R.layout.custome_signed_layout) {
				// set the lastingdays
				((TextView) layout.findViewById(R.id.lastingdays))
						.setText(lastingdays);
				((TextView) layout.findViewById(R.id.sumpoints))
						.setText(sumpoints);
				// Starts the button flip immediately, before the dialog is shown, so the animation
				// may already be running when the dialog appears.
				playFlipAnimation2(layout);
				// new Handler() binds to the calling thread's Looper, so create must run on a
				// thread that has one; after 2000 ms the streak banner is hidden.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						((LinearLayout) layout.findViewById(R.id.lasting_layout))
								.setVisibility(View.GONE);

					}
				}, 2000);
				changeImg(layout, lastingdays);
				// Shows the extra sign tip when lastingdays is "6", the same value for which
				// changeImg shows the seventh-day gift.
				if ("6".endsWith(lastingdays)){
					layout.findViewById(R.id.sign_tip).setVisibility(View.VISIBLE);
				}
				((ImageView)layout.findViewById(R.id.exchange_btn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens PointsActivity with a title, the userid stored under "userid" in
						// the "GetDevice" preferences (empty if never stored) and the exchange
						// url, then cancels the dialog so it does not stay over the new screen.
						Intent intent=new Intent();
						intent.setClass(context,PointsActivity.class);
						intent.putExtra("title","我的积分");
						intent.putExtra("userid",context.getSharedPreferences("GetDevice",0).getString("userid",""));
						intent.putExtra("desurl",exchangeurl);
						context.startActivity(intent);
						dialog.cancel();
					}
				});

			}else {
				// set the confirm button
				if (positiveButtonText != null) {
					// Wired only when both text and listener exist; the text itself is never
					// displayed, it only acts as the switch that keeps sign_login visible.
					if (positiveButtonClickListener != null) {
						((LinearLayout) layout.findViewById(R.id.sign_login))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										positiveButtonClickListener
												.onClick(
														dialog,
														DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					// if no confirm button just set the visibility to GONE
					layout.findViewById(R.id.sign_login).setVisibility(View.GONE);
				}

			}
			// set the close button
			if (negativeButtonText != null) {
				// Same rule for the close image: needs both text and listener to get a handler,
				// and without text it is hidden; the handler does not dismiss the dialog by
				// itself.
				if (negativeButtonClickListener != null) {
					((ImageView) layout.findViewById(R.id.sign_close))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener
											.onClick(
													dialog,
													DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no close button just set the visibility to GONE
				layout.findViewById(R.id.sign_close)
						.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Runs an out-then-in flip on sign_btn. Trace for the first create on a Builder:
		 * clickCount becomes 1, the out animation ends, the image swaps to sign_after_nor, and the
		 * in animation then plays three times in total.
		 */
		private void playFlipAnimation2(final View layout) {
			clickCount = clickCount + 1;
			final AnimatorSet animatorSetOut2 = (AnimatorSet) AnimatorInflater
					.loadAnimator(context, R.anim.img_rotate_out);
			final AnimatorSet animatorSetIn2 = (AnimatorSet) AnimatorInflater
					.loadAnimator(context, R.anim.img_rotate_in);
			AnimatorSet animatorSetOut = (AnimatorSet) AnimatorInflater
					.loadAnimator(context, R.anim.txt_rotate_out);
			animatorSetOut2.setTarget(((ImageView) layout
					.findViewById(R.id.sign_btn)));
			animatorSetIn2.setTarget(((ImageView) layout
					.findViewById(R.id.sign_btn)));
			animatorSetOut2.start();
			// The image swap happens at the midpoint of the flip, between the out and in
			// animations, so the change is hidden by the rotation.
			animatorSetOut2.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Odd counts show the signed image and even counts the unsigned one, so a
					// second create on the same Builder would flip back to sign_before_nor.
					if (clickCount % 2 == 0) {
						((ImageView) layout.findViewById(R.id.sign_btn))
								.setImageResource(R.drawable.sign_before_nor);
					} else {
						((ImageView) layout.findViewById(R.id.sign_btn))
								.setImageResource(R.drawable.sign_after_nor);
					}
					animatorSetIn2.start();
				}
			});
			animatorSetIn2.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// flipCount goes 1, 2, 3 after the first, second and third runs; the first two
					// restart after 200 ms and the third stops. The counter is never reset, so on
					// a later create from this Builder the first end makes it 4 and no repeat
					// happens.
					flipCount = flipCount + 1;
					if (flipCount < 3) {
						animatorSetIn2.setStartDelay(200);
						animatorSetIn2.start();
					}
				}
			});
		}

		/*
		 * "0"=sign1;"1"=sign2;"2"=sign3;"3"=sign4;"4"=sign5;"5"=sign6;
		 * "6"=sign7
		 */
		public void changeImg(View layout, String weekcheck) {

			// The parameter shadows the weekcheck field; create passes lastingdays. For a value k
			// from "0" to "6", days 1 to k get the check image without animation and day k+1 is
			// scaled with img_scale_b2s while getting its image. For example, "2" checks day1 and
			// day2 and animates day3. Any other value, including null, changes no icon, because
			// the literal is the receiver of equals.
			if ("0".equals(weekcheck)) {
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.img_scale_b2s);
				((ImageView) layout.findViewById(R.id.day1))
						.startAnimation(animation);
				((ImageView) layout.findViewById(R.id.day1))
						.setImageResource(R.drawable.sign_gold_check02);

			} else if ("1".equals(weekcheck)) {
				((ImageView) layout.findViewById(R.id.day1))
						.setImageResource(R.drawable.sign_gold_check02);

				// A fresh Animation is loaded per call, so only the newly reached day animates.
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.img_scale_b2s);
				((ImageView) layout.findViewById(R.id.day2))
						.startAnimation(animation);
				((ImageView) layout.findViewById(R.id.day2))
						.setImageResource(R.drawable.sign_gold_check02);

			} else if ("2".equals(weekcheck)) {
				((ImageView) layout.findViewById(R.id.day1))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day2))
						.setImageResource(R.drawable.sign_gold_check02);
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.img_scale_b2s);
				((ImageView) layout.findViewById(R.id.day3))
						.startAnimation(animation);
				((ImageView) layout.findViewById(R.id.day3))
						.setImageResource(R.drawable.sign_gold_check02);

			} else if ("3".equals(weekcheck)) {
				((ImageView) layout.findViewById(R.id.day1))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day2))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day3))
						.setImageResource(R.drawable.sign_gold_check02);
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.img_scale_b2s);
				((ImageView) layout.findViewById(R.id.day4))
						.startAnimation(animation);
				((ImageView) layout.findViewById(R.id.day4))
						.setImageResource(R.drawable.sign_gold_check02);

			} else if ("4".equals(weekcheck)) {
				((ImageView) layout.findViewById(R.id.day1))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day2))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day3))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day4))
						.setImageResource(R.drawable.sign_gold_check02);
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.img_scale_b2s);
				((ImageView) layout.findViewById(R.id.day5))
						.startAnimation(animation);
				((ImageView) layout.findViewById(R.id.day5))
						.setImageResource(R.drawable.sign_gold_check02);

			} else if ("5".equals(weekcheck)) {
				((ImageView) layout.findViewById(R.id.day1))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day2))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day3))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day4))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day5))
						.setImageResource(R.drawable.sign_gold_check02);
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.img_scale_b2s);
				((ImageView) layout.findViewById(R.id.day6))
						.startAnimation(animation);
				((ImageView) layout.findViewById(R.id.day6))
						.setImageResource(R.drawable.sign_gold_check02);

			} else if ("6".equals(weekcheck)) {
				((ImageView) layout.findViewById(R.id.day1))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day2))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day3))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day4))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day5))
						.setImageResource(R.drawable.sign_gold_check02);
				((ImageView) layout.findViewById(R.id.day6))
						.setImageResource(R.drawable.sign_gold_check02);
				// Day seven is the last slot and gets the gift image rather than a check.
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.img_scale_b2s);
				((ImageView) layout.findViewById(R.id.day7))
						.startAnimation(animation);
				((ImageView) layout.findViewById(R.id.day7))
						.setImageResource(R.drawable.sign_gift_sel);

			}

		}

	}

}
