/*
 * Shows a single Buddha on a BuddhaView and turns the view's taps into actions. Offering taps send
 * the Buddha's matching item and an index to the host WorshipBuddhaActivity through
 * autoPopMainOption. Wish and votive taps send only an index. Detail and wish-card taps fetch JSON
 * through ConnectionSend, then post dialog work to the handler. The Buddha can be stored before
 * the view exists and is drawn once onCreateView runs. The host must be a WorshipBuddhaActivity,
 * because onCreateView casts it.
 */
package com.norribex.heart.activity.repairheart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.buddhaheart.activity.BuddhaRankActivity;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.Flower;
import com.norribex.buddhaheart.entiy.Fruit;
import com.norribex.buddhaheart.entiy.JossStick;
import com.norribex.buddhaheart.entiy.Tea;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.entiy.WishNote;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.MessageHintDialog;
import com.norribex.buddhaheart.widget.BuddhaDetailDialog;
import com.norribex.buddhaheart.widget.BuddhaView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.WishDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BuddhaFragment extends Fragment implements BuddhaView.OnBuddhaListener, BuddhaView.OnOfferListener,
		BuddhaView.OnWishListener {
	/**
	 * Saved in onAttach and used as the context for every dialog and request, and as the host cast
	 * in onCreateView.
	 */
	private Activity activity;
	private Buddha buddha;
	private BuddhaDetailDialog buddhaDialog;
	private BuddhaView bv;
	/**
	 * new Handler() binds to the looper of the thread that builds the fragment; response callbacks
	 * post their dialog and view work through it.
	 */
	private Handler handler = new Handler();
	boolean hasBuddha;
	private LoadProgressDialog progressDialog;
	private WorshipBuddhaActivity buddhaActivity;
	String hava_no_buddha;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_* attributes on the layout root are not
		// applied.
		View view = inflater.inflate(R.layout.buddha_items, null);
		bv = (BuddhaView) view.findViewById(R.id.bv);
		// A Buddha handed to initBuddha before the view existed is drawn here.
		if (buddha != null) {
			bv.initData(buddha);
		}
		bv.setOnBuddhaListener(this);
		bv.setOnOfferListener(this);
		bv.setOnWishListener(this);
		hava_no_buddha = activity.getResources().getString(R.string.have_no_buddha);
		// Throws ClassCastException if the host is another activity; every offering and wish
		// callback calls through this reference.
		buddhaActivity = (WorshipBuddhaActivity) activity;
		return view;
	}

	public Buddha getBuddha() {
		return buddha;
	}

	/**
	 * Only stores the Buddha, for use before onCreateView; the view picks it up when it is
	 * created.
	 */
	public void initBuddha(Buddha buddha) {
		this.buddha = buddha;
	}

	/**
	 * Redraws at once when the view exists; a null Buddha clears the field but leaves the old
	 * drawing on screen.
	 */
	public void setBuddha(Buddha buddha) {
		this.buddha = buddha;
		if (buddha != null && bv != null) {
			bv.initData(buddha);
		}
	}

	/**
	 * These setters call bv directly, so they must run between onCreateView and onDestroy.
	 */
	public void setFlower(String flowerUrl) {
		bv.setFlower(flowerUrl);
	}

	public void setJossStick(String jossStickUrl) {
		bv.setBurnvase(jossStickUrl);
	}

	public void setTea() {
		bv.setTeaCup(true);
	}

	public void setFruit(String fruitUrl) {
		// A null fruit URL leaves the fruit drawing unchanged.
		if (fruitUrl != null) {
			bv.setFruit(fruitUrl);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void buddhaDetail() {
		// Details open only for a Buddha marked as present, so an empty slot ignores the tap.
		if (buddha != null && buddha.isHasBuddha()) {
			popBuddhaDetailDialog(buddha);
		}
	}

	/**
	 * Requests ptxGetMaterailByID.do with taskCode set to the Buddha id. Only result 0 stores
	 * taskDesc on the Buddha and opens the dialog. Any other code is ignored, and a missing key
	 * lands in the catch.
	 */
	private void popBuddhaDetailDialog(final Buddha buddha) {
		if (activity.isFinishing()) {
			return;
		}
		progressDialog = new LoadProgressDialog(activity);
		HashMap<String, String> map = new HashMap<>();
		map.put("taskCode", buddha.getBuddhaId());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetMaterailByID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(activity, conn, progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {
						String taskDesc = jsonObject.getString("taskDesc");
						buddha.setBuddhaDetail(taskDesc);
						// The dialog is built inside a runnable posted to the handler, so it runs
						// on the handler's looper and not in the response callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								popBuddhaDetail(buddha);
							}
						});
					}
				} catch (Exception e) {
					System.out.println("获取佛详情接口：" + e.getMessage());
				}
			}
		});
	}

	@Override
	public void addBuddha() {
		Intent intent = new Intent(activity, BuddhaListActivity.class);
		// sceneType 1 makes the list act as a picker that returns the chosen Buddha. The result
		// goes to the host activity under PLEASE_BUDDHA, not to this fragment.
		intent.putExtra("sceneType", 1);
		activity.startActivityForResult(intent, WorshipBuddhaActivity.PLEASE_BUDDHA);
	}

	private void popBuddhaDetail(final Buddha buddha) {
		// Since && binds tighter than ||, this returns when the activity is finishing or when a
		// detail dialog is already showing, so repeated taps do not stack dialogs.
		if (activity.isFinishing() || buddhaDialog != null && buddhaDialog.isShowing()) {
			return;
		}
		buddhaDialog = new BuddhaDetailDialog(activity);
		buddhaDialog.setTextData(buddha);
		buddhaDialog.setRankShow();
		buddhaDialog.setOnRankListenter(new BuddhaDetailDialog.OnRankListenter() {
			@Override
			public void lookRank() {
				if (activity != null) {
					Intent intent = new Intent(activity, BuddhaRankActivity.class);
					intent.putExtra("buddha", buddha);
					activity.startActivity(intent);
				}
			}
		});
		buddhaDialog.setOnEscortListenter(new BuddhaDetailDialog.OnEscortListenter() {
			@Override
			public void escortBuddha() {
				Intent intent = new Intent(activity, EscortBuddhaActivity.class);
				intent.putExtra("buddha", buddha);
				// The escort screen's result is also delivered to the host activity, under
				// ESCORT_BUDDHA.
				activity.startActivityForResult(intent, WorshipBuddhaActivity.ESCORT_BUDDHA);
			}
		});
	}

	@Override
	public void offerFlower() {
		if (buddha != null) {
			Flower flower = buddha.getFlower();
			if (flower == null) {
				return;
			}
			// The indexes used in this file are 0 joss stick, 1 tea, 2 fruit, 3 flower, 4 wish and
			// 5 votive. A null Buddha or a missing item makes the tap do nothing.
			buddhaActivity.autoPopMainOption(flower, 3);
		}
	}

	@Override
	public void onLight() {

	}

	@Override
	public void onBurn() {
		if (buddha != null) {
			JossStick jossStick = buddha.getJossStick();
			if (jossStick == null) {
				return;
			}
			buddhaActivity.autoPopMainOption(jossStick, 0);

		}
	}

	@Override
	public void offerFruit() {
		if (buddha != null) {
			Fruit fruit = buddha.getFruit();
			if (fruit == null) {
				return;
			}
			buddhaActivity.autoPopMainOption(fruit, 2);

		}

	}

	@Override
	public void offerTea() {
		if (buddha != null) {
			Tea tea = buddha.getTea();
			if (tea == null) {
				return;
			}
			buddhaActivity.autoPopMainOption(tea, 1);

		}

	}

	@Override
	public void onWish() {
		buddhaActivity.autoPopMainOption(4);
	}

	@Override
	public void onVotive() {
		buddhaActivity.autoPopMainOption(5);
	}

	@Override
	public void onWishCard() {
		getWishDetail();
	}

	/**
	 * Sends secretKey, norribexID and userTaskID to ptxGetWishDetailByID.do. On result 0 it builds
	 * a WishNote from createDate, wishFor and wishContent and shows it. It needs a logged-in user
	 * and a non-null Buddha.
	 */
	private void getWishDetail() {
		progressDialog = new LoadProgressDialog(activity);
		User user = UserManager.getUserManager().getUser();
		HashMap<String, String> map = new HashMap<>();
		map.put("secretKey", user.getSecretKey());
		map.put("norribexID", user.getNorribexID());
		// userTaskID is numeric; concatenating it with "" turns it into the string the map needs.
		map.put("userTaskID", buddha.getUserTaskID() + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetWishDetailByID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(activity, conn, progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				progressDialog.dismiss();
				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {
						String createDate = jsonObject.getString("createDate");
						String wishFor = jsonObject.getString("wishFor");
						String wishContent = jsonObject.getString("wishContent");
						final WishNote wishNote = new WishNote();
						wishNote.setWishFor(wishFor);
						wishNote.setWishContent(wishContent);
						wishNote.setWishTime(createDate);
						handler.post(new Runnable() {
							@Override
							public void run() {
								popWishDialog(wishNote);
							}
						});
					}
				} catch (Exception e) {
					System.out.println("许愿详情出错：" + e.getMessage());
				}
			}
		});

	}

	/**
	 * Cancelling takes two steps: confirming the wish dialog opens a second confirmation, and only
	 * that one sends the cancel request.
	 */
	private void popWishDialog(final WishNote wishNote) {
		if (activity.isFinishing()) {
			return;
		}
		WishDialog wishDialog = new WishDialog(activity);
		wishDialog.setToWhoText(buddha.getBuddhaName());
		wishDialog.setData(wishNote);
		wishDialog.setOnCallBack(new WishDialog.OnCallBack() {
			@Override
			public void onSure() {
				popDeleteWishDialog();
			}
		});
	}

	private void popDeleteWishDialog() {
		MessageHintDialog messageDialog = new MessageHintDialog(activity);
		messageDialog.setContent("确定撤销许愿卡吗？");
		messageDialog.setOnCallBack(new MessageHintDialog.OnCallBack() {
			@Override
			public void onSure() {
				deleteWishCard();
			}
		});
	}

	/**
	 * Same request fields as the detail call, plus userLoginID. Result 0 clears the card. Codes -1
	 * to -4 show their own messages, and -9 opens the re-login prompt. Other codes are ignored.
	 */
	private void deleteWishCard() {
		progressDialog = new LoadProgressDialog(activity);
		User user = UserManager.getUserManager().getUser();
		String userLoginID = MyUtils.getUserLoginID(activity);
		HashMap<String, String> map = new HashMap<>();
		map.put("secretKey", user.getSecretKey());
		map.put("userLoginID", userLoginID);
		map.put("norribexID", user.getNorribexID());
		map.put("userTaskID", buddha.getUserTaskID() + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxCancelWishByID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(activity, conn, progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				progressDialog.dismiss();
				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {
						ToastUtils.handle(activity, handler, "撤销成功");
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Resets the task id in the model and the card flag in the view to
								// 0, so later taps no longer show the cancelled card. The host is
								// then asked to refresh.
								buddha.setUserTaskID(0);
								if (bv != null) {
									bv.setWishCardShow(0);
								}
								buddhaActivity.updateBuddha();
							}
						});
					} else if (result == -1) {
						ToastUtils.handle(activity, handler, "操作失败");
					} else if (result == -2) {
						ToastUtils.handle(activity, handler, "本祈愿不存在");
					} else if (result == -3) {
						ToastUtils.handle(activity, handler, "请指定待撤销的祈愿");
					} else if (result == -4) {
						ToastUtils.handle(activity, handler, "这个不是您的愿望，不可以撤销");
					} else if (result == -9) {
						GotoUtils.popReLogin(activity, handler);
					}
				} catch (Exception e) {
					System.out.println("撤销许愿卡出错：" + e.getMessage());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bv != null) {
			// After bv is nulled, setBuddha and the cancel callback skip the view because of their
			// null checks.
			bv.stopAnimal();
			bv = null;
		}
	}

}
