/*
 * Shows the details of one theme bead session handed over in the Intent, then loads its
 * participants from the server to fill the participant count and a top-three ranking. onCreate
 * inflates the layout, initView binds the views and wires click handlers, and setData fills the
 * static text before starting the request in ptxGetActUserList. The three ranking ID fields are
 * shared between the network callback, which writes them, and the row click handlers, which read
 * them when tapped, so they stay null until a response fills them.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.utils.FormatUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.ThemeInfoDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 道场完成详情界面
 */
public class ThemeCompleteActivity extends BaseActivity
{
	/**
	 * Holds the activity itself so anonymous listeners and the HTTP callback can pass a Context,
	 * since this inside them is the inner class.
	 */
	private Context context;

	/**
	 * Read from the Intent in setData; the click handlers check it for null before use, while
	 * setData and the request dereference it directly.
	 */
	private ThemeBeads themeBeads;

	private TextView tc_title;
	/** 已完成 / 共完成 */
	private TextView tc_beads_left;

	/**
	 * Shows totalQty in both the completed and the ongoing layout; only the words around it
	 * change.
	 */
	private TextView tc_beads_count;
	/** 次的目标 / 次 */
	private TextView tc_beads_right;
	/** 道场简介 */
	private TextView tc_introduce;
	/** 开始时间 */
	private TextView tc_start_date;
	/** 圆满时间 */
	private TextView tc_end_date;
	/** 目标拨珠次数 */
	private TextView tc_count;
	/** 参与人数 */
	private TextView tc_number;
	/** 创建人 */
	private TextView tc_nickname;

	/** 结束时间 / 完成时间 */
	private TextView tc_tv_end_data;
	/** 拨珠总榜的第一个圆形头像 */
	private CircleImageView tc_one_iv;
	/** 拨珠总榜的第一个圆形头像拨珠次数 */
	private TextView tc_one_count;
	/** 拨珠总榜的第一个圆形头像名字 */
	private TextView tc_one_name;
	/** 显示前3拨珠总榜的Linearlayout */
	private LinearLayout tc_more;
	/** 拨珠总榜的第一个 */
	private LinearLayout tc_one_Linear;
	/** 拨珠总榜的第二个 */
	private LinearLayout tc_two_Linear;
	/** 拨珠总榜的第三个 */
	private LinearLayout tc_three_linear;
	/** 完成道场时候用的显示 */
	private LinearLayout tc_linear_count;
	/** 拨珠总榜的第二个圆形头像 */
	private CircleImageView tc_two_iv;
	/** 拨珠总榜的第二个圆形头像拨珠次数 */
	private TextView tc_two_count;
	/** 拨珠总榜的第二个圆形头像名字 */
	private TextView tc_two_name;
	/** 拨珠总榜的第三个圆形头像 */
	private CircleImageView tc_three_iv;
	/** 拨珠总榜的第三个圆形头像拨珠次数 */
	private TextView tc_three_count;
	/** 拨珠总榜的第三个圆形头像名字 */
	private TextView tc_three_name;

	/** 是否完成 */
	private boolean isComplete;

	/** 图片缓存显示 */
	private DisplayImageOptions options;

	/** 拨珠总榜的第一个圆形头像的huaienID */
	private String oneNorribexID;
	/** 拨珠总榜的第二个圆形头像的huaienID */
	private String twoNorribexID;
	/** 拨珠总榜的第三个圆形头像的huaienID */
	private String threeNorribexID;

	/**
	 * Divider views made visible together with the matching ranking row.
	 */
	private View tc_one_view;
	private View tc_two_view;
	private View tc_three_view;

	/**
	 * setContentView must run before initView, because findViewById needs the inflated layout, and
	 * initView must run before setData, which writes into the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_complete);

		context = this;

		initView();
		setData();
	}

	/**
	 * The click handlers read the ID fields when tapped rather than when registered, so they see
	 * IDs filled in later by the network callback.
	 */
	private void initView()
	{
		tc_title = (TextView) findViewById(R.id.theme_complete_title);
		tc_beads_left = (TextView) findViewById(R.id.theme_complete_beads_left);
		tc_beads_count = (TextView) findViewById(R.id.theme_complete_beads_count);
		tc_beads_right = (TextView) findViewById(R.id.theme_complete_beads_right);
		tc_introduce = (TextView) findViewById(R.id.theme_complete_introduce);
		tc_start_date = (TextView) findViewById(R.id.theme_complete_start_date);
		tc_end_date = (TextView) findViewById(R.id.theme_complete_end_date);
		tc_count = (TextView) findViewById(R.id.theme_complete_count);
		tc_number = (TextView) findViewById(R.id.theme_complete_number);
		tc_nickname = (TextView) findViewById(R.id.theme_complete_nickname);
		tc_tv_end_data = (TextView) findViewById(R.id.tc_tv_end_data);
		tc_one_iv = (CircleImageView) findViewById(R.id.theme_complete_one_iv);
		tc_one_count = (TextView) findViewById(R.id.theme_complete_one_count);
		tc_one_name = (TextView) findViewById(R.id.theme_complete_one_name);
		tc_two_iv = (CircleImageView) findViewById(R.id.theme_complete_two_iv);
		tc_two_count = (TextView) findViewById(R.id.theme_complete_two_count);
		tc_two_name = (TextView) findViewById(R.id.theme_complete_two_name);
		tc_three_iv = (CircleImageView) findViewById(R.id.theme_complete_three_iv);
		tc_three_count = (TextView) findViewById(R.id.theme_complete_three_count);
		tc_three_name = (TextView) findViewById(R.id.theme_complete_three_name);
		tc_more = (LinearLayout) findViewById(R.id.theme_complete_more);
		tc_one_Linear = (LinearLayout) findViewById(R.id.theme_complete_one_Linear);
		tc_two_Linear = (LinearLayout) findViewById(R.id.theme_complete_two_Linear);
		tc_three_linear = (LinearLayout) findViewById(R.id.theme_complete_three_linear);
		tc_linear_count = (LinearLayout) findViewById(R.id.theme_complete_linear_count);
		tc_one_view = findViewById(R.id.theme_complete_one_view);
		tc_two_view = findViewById(R.id.theme_complete_two_view);
		tc_three_view = findViewById(R.id.theme_complete_three_view);

		tc_one_Linear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GotoUtils.gotoPersonMainPage(context, oneNorribexID);
			}
		});
		tc_two_Linear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GotoUtils.gotoPersonMainPage(context, twoNorribexID);
			}
		});
		tc_three_linear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GotoUtils.gotoPersonMainPage(context, threeNorribexID);
			}
		});

		// Always opens the creator's page by ID, even when the label shows the nickname instead.
		tc_nickname.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (themeBeads != null)
				{
					GotoUtils.gotoPersonMainPage(context,
							themeBeads.creator);
				}
			}
		});
	}

	/**
	 * Expects a Serializable "themeBeads" extra; isComplete defaults to false when the boolean
	 * extra is absent.
	 */
	private void setData()
	{
		options = OptionsUtils.OPTIONS_USER_IV;

		Intent intent = getIntent();
		themeBeads = (ThemeBeads) intent.getSerializableExtra("themeBeads");
		isComplete = intent.getBooleanExtra("isComplete", false);

		tc_title.setText(themeBeads.themeActName);

		String startDate, endDate;
		// 这个显示的是创建人 但是还是称之为 nickname
		if ("".equals(themeBeads.nickName))
		{
			tc_nickname.setText(themeBeads.creator);
		} else
		{
			tc_nickname.setText(themeBeads.nickName);
		}

		// Runs after the branch above and reads back the text just set, so the label becomes the
		// prefix followed by either the nickname or the creator ID.
		tc_nickname.setText("创建人：" + tc_nickname.getText());

		// An empty date string skips formatting and leaves the view with its layout text;
		// otherwise the standard timestamp is reformatted to a year, month, day and hour pattern.
		if (!"".equals(themeBeads.beginDate))
		{
			startDate = FormatUtils
					.formatTime(themeBeads.beginDate,
							FormatUtils.STANDARD_TIME_FORMAT,
							"yyyy年MM月dd日 HH点");
			tc_start_date.setText(startDate);
		}
		if (!"".equals(themeBeads.endDate))
		{
			endDate = FormatUtils.formatTime(themeBeads.endDate,
					FormatUtils.STANDARD_TIME_FORMAT, "yyyy年MM月dd日 HH点");
			tc_end_date.setText(endDate);
		}

		// For example, a goalQty of 1000 is shown as "1000次".
		tc_count.setText(themeBeads.goalQty + "次");
		// With isComplete true and totalQty 108 the header reads the completed wording, then 108,
		// then the goal suffix, and the extra count block is shown; with false the same 108 gets
		// the total wording and the plain suffix, and the block keeps its layout visibility.
		if (isComplete)
		{
			tc_tv_end_data.setText("完成时间：");
			tc_beads_left.setText("已完成拨珠祈福");
			tc_beads_count.setText(themeBeads.totalQty + "");
			tc_beads_right.setText("次的目标");
			tc_linear_count.setVisibility(View.VISIBLE);
		} else
		{
			tc_tv_end_data.setText("结束时间：");
			tc_beads_left.setText("共完成拨珠祈福");
			tc_beads_count.setText(themeBeads.totalQty + "");
			tc_beads_right.setText("次");
		}

		tc_introduce.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (themeBeads != null)
				{
					new ThemeInfoDialog(context).setThemeInfo(themeBeads);
				}
			}
		});

		// Opens the full ranking screen and passes the same ThemeBeads object on as its extra.
		tc_more.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (themeBeads != null)
				{
					Intent intent = new Intent(context,
							ThemeBeadsCountActivity.class);
					intent.putExtra("themeBeads", themeBeads);
					startActivity(intent);
				}
			}
		});

		// Started last, once themeBeads is set, because the request needs its themeActID.
		ptxGetActUserList();
	}

	/**
	 * Closes this screen; it takes a View so it can serve as a click handler.
	 */
	public void onBack(View v)
	{
		finish();
	}

	/**
	 * 获取某主题活动的参与人数列表
	 */
	private void ptxGetActUserList()
	{
		// Asks for the first page of participants of this theme with order type 1; JsonUtils turns
		// the map into JSON and builds the request URL from it and the method name.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("themeActID", themeBeads.themeActID);
		map.put("orderByType", "1");
		map.put("pageIndex", "1");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetActUserList.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);

		// A new client is made per call, and the result is handled only in onSuccess, where the
		// views are updated.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				try
				{
					// The "data" array is read before result is checked, so a response without it
					// throws JSONException for any result code and ends in the catch block.
					int result = response.getInt("result");
					JSONArray jsonArray = response.getJSONArray("data");

					if (result == 0)
					{
						// The participant count is the size of the returned first page, so five
						// entries show "5", not a server-side total.
						tc_number.setText(jsonArray.length() + "");

						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							String norribexID = jsonObject.getString("norribexID");// 用户真如ID
							String nickName = jsonObject.getString("nickName");
							String headImg = jsonObject.getString("headImg");
							int totalQty = jsonObject.getInt("totalQty");

							// Only the first three entries fill the ranking slots, and the break
							// at index 2 ends the loop. Each row is made visible in the same step
							// that stores its norribexID, so its click handler gets an ID. With an
							// empty array nothing here runs and the ranking area keeps its layout
							// visibility.
							if (i == 0)
							{
								oneNorribexID = norribexID;
								tc_more.setVisibility(View.VISIBLE);
								tc_one_Linear.setVisibility(View.VISIBLE);
								tc_one_view.setVisibility(View.VISIBLE);
								// Falls back to the norribexID when the nickname is an empty string;
								// slots two and three follow the same rule.
								if ("".equals(nickName))
								{
									tc_one_name.setText(norribexID);
								} else
								{
									tc_one_name.setText(nickName);
								}
								tc_one_count.setText(totalQty + "次");
								ImageLoader.getInstance().displayImage(headImg,
										tc_one_iv,options);
							} else if (i == 1)
							{
								twoNorribexID = norribexID;
								tc_two_Linear.setVisibility(View.VISIBLE);
								tc_two_view.setVisibility(View.VISIBLE);
								if ("".equals(nickName))
								{
									tc_two_name.setText(norribexID);
								} else
								{
									tc_two_name.setText(nickName);
								}
								tc_two_count.setText(totalQty + "次");
								ImageLoader.getInstance().displayImage(headImg,
										tc_two_iv,options);
							} else if (i == 2)
							{
								threeNorribexID = norribexID;
								tc_three_linear.setVisibility(View.VISIBLE);
								tc_three_view.setVisibility(View.VISIBLE);
								if ("".equals(nickName))
								{
									tc_three_name.setText(norribexID);
								} else
								{
									tc_three_name.setText(nickName);
								}
								tc_three_count.setText(totalQty + "次");
								ImageLoader.getInstance().displayImage(
										headImg, tc_three_iv,options);
								break;
							}
						}
					} else if (result == -1)
					{
						ToastUtils.showShot(context, "操作失败");
					} else if (result == -99)
					{
						ToastUtils.showShot(context, "目前还没有人参与该主题拨珠");
					}
				} catch (JSONException e)
				{
					// A malformed response is only printed; any rows already filled before the
					// failure stay as they are.
					System.out.println("获取某主题活动的参与人数列表出错："
							+ e.getMessage());
				}
				// The parent handler is called after this one's work, whether or not parsing
				// succeeded.
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

}
