/*
 * Backs a list of community members with rows showing avatar, level, nickname and ID, each with a
 * button for choosing that member as the community head. setList swaps in new data and refreshes
 * the list, while getView recycles rows through a ViewHolder kept in each row's tag. Confirming a
 * row's CommunityTurnDialog sends the member ID to the ptxJudgeProprieter.do endpoint. Only a
 * server answer of result 0 with isExists other than "Y" hands the ID to the TurnComListener, so
 * setOnTurnComListener belongs before any row is confirmed.
 */
package com.norribex.ptx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.CommunityTurnDialog;
import com.norribex.ptx.entiy.MemberInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class TurnCommunityAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<MemberInfo> list;
	private DisplayImageOptions options;
	private Context context;
	/**
	 * A null argument keeps the current list, yet the list view is still told to redraw.
	 */
	public void setList(ArrayList<MemberInfo> list) {
		if(list != null){
			this.list = list;
		}
		notifyDataSetChanged();
	}
	
	public TurnCommunityAdapter(Context context){
		this.context = context;
		UserManager.getUserManager().getUser();
		// Every row avatar uses the shared head-image display options from Constans.
		options = Constans.HEAD_IMAGE_OPTION;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Until setList supplies a list, the adapter reports zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as its ID.
		return arg0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A fresh row is inflated only when no recycled view is offered; its child views are
		// looked up once and cached in the tag, so reused rows skip findViewById.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.turn_list_item, null);
			vh = new ViewHolder();
			vh.turn_item_iv = (CircleImageView) convertView.findViewById(R.id.turn_item_iv);
			vh.turn_item_name = (TextView) convertView.findViewById(R.id.turn_item_name);
			vh.turn_item_id = (TextView) convertView.findViewById(R.id.turn_item_id);
			vh.turn_item_button = (TextView) convertView.findViewById(R.id.turn_item_button);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		final MemberInfo info = list.get(position);
		// Visibility is set in both branches because a recycled row may still carry the other
		// state from its previous member.
		if (StringUtils.isNull(info.getNickName())) {
			vh.turn_item_name.setVisibility(View.GONE);
		}else{
			vh.turn_item_name.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(info.getHeadImg(), vh.turn_item_iv, options);
		//设置头像等级
		vh.turn_item_iv.setLevel(info.getUserLevel());
		vh.turn_item_name.setText(info.getNickName());
		vh.turn_item_id.setText(info.getNorribexID());
		vh.turn_item_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				CommunityTurnDialog turnDialog = new CommunityTurnDialog(context, 0);
				// The dialog names the member by nickname, falling back to the member ID when the
				// nickname is empty.
				if (StringUtils.isNull(info.getNickName())) {
					turnDialog.setName(info.getNorribexID());
				}else{
					turnDialog.setName(info.getNickName());
				}
				turnDialog.setOnCallBack(new CommunityTurnDialog.OnCallBack() {
					@Override
					public void onSure() {
						// Confirming changes nothing yet; it first asks the server whether this
						// member already heads another community.
						ptxJudgeProprieter(info.getNorribexID());
					}
				});
			}
		});
		return convertView;
	}
	
	/**
	 * Receives the member ID once the server check passes.
	 */
	private TurnComListener onTurnComListener;

	public void setOnTurnComListener(TurnComListener onTurnComListener) {
		this.onTurnComListener = onTurnComListener;
	}

	/**
	 * 判断该用户是否已在其他社区担任社长
	 * 前提：用户点击确定社长的时候
	 * @param norribexID 选中社区成员的ID
	 */
	private void ptxJudgeProprieter(final String norribexID) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", norribexID);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxJudgeProprieter.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("判断用户是否在其他社区担任社长 = " + response);
				try {
					int result = response.getInt("result");
					// Result 0 means the lookup worked, and isExists "Y" blocks the choice with a
					// toast; result -1 shows a failure toast, and any other code is ignored
					// without feedback.
					if (result == 0) {
						String isExists = response.getString("isExists");
						if ("Y".equals(isExists)) {
							//已在其他社区担任社长
							ToastUtils.showLong(context, "该成员已担任其他社区的社长");
						}else{
							//不在其他社区担任社长
							onTurnComListener.onUpdata(norribexID);
						}
						
					}else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					}
				} catch (Exception e) {
					// A missing key or a parse error lands here and is only logged, with no toast
					// shown.
					System.out.println("判断用户是否在其他社区担任社长出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * 点击确定社长回调接口
	 */
	public interface TurnComListener{
		public void onUpdata(String norribexID);
	}
	
	/**
	 * Views of one row, filled once by getView and reused while the row is recycled.
	 */
	class ViewHolder {
		public CircleImageView turn_item_iv;
		public TextView turn_item_name;
		public TextView turn_item_id;
		public TextView turn_item_button;
	}
}
