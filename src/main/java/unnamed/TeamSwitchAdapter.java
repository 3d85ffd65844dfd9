/*
 * List adapter for team rows. getView reuses a recycled row through its ViewHolder, then fills it
 * from the TeamInfo at that position. A row shows either an avatar image or, when there is none,
 * the first character of the team name. It shows a new badge when isnew is "1", and for statuses
 * "1" to "4" it shows the status message in place of the introduction.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.team.TeamInfo;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

public class TeamSwitchAdapter extends BaseAdapter {
    public List<TeamInfo> teamInfos = new ArrayList<>();
    public Context context;

    public TeamSwitchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TeamInfo> teamInfos) {
        // Keeps the given list itself rather than a copy, then redraws. The list must be non-null
        // because getCount calls size on it.
        this.teamInfos = teamInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return teamInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return teamInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an item's id changes whenever its position does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View newView;
        // A row is inflated only when no recycled view is given. The holder stored as the view's
        // tag saves repeated findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            newView = View.inflate(context, R.layout.item_team_switch, null);
            viewHolder.avatarView = newView.findViewById(R.id.iv_team_avatar);
            viewHolder.nameView = newView.findViewById(R.id.tv_team_name);
            viewHolder.introduceView = newView.findViewById(R.id.tv_team_introduce);
            viewHolder.statusView = newView.findViewById(R.id.tv_team_status);
            viewHolder.newView = newView.findViewById(R.id.iv_team_new);
            viewHolder.initialView = newView.findViewById(R.id.tv_team_initial);
            newView.setTag(viewHolder);
        } else {
            newView = convertView;
            viewHolder = (ViewHolder) newView.getTag();
        }

        TeamInfo team = teamInfos.get(position);
        String teamImg = team.getListimg();
        // With no image URL, the initial view is shown instead. Example: a team named "Alpha"
        // shows "A", while an empty or null name leaves the text as it was.
        if (StringUtils.isEmptyOrNull(teamImg)) {
            viewHolder.initialView.setVisibility(View.VISIBLE);
            viewHolder.avatarView.setVisibility(View.GONE);
            String teamName = team.getTeamname();
            if (!StringUtils.isEmptyOrNull(teamName)) {
                viewHolder.initialView.setText(teamName.substring(0, 1));
            }
        } else {
            viewHolder.initialView.setVisibility(View.GONE);
            viewHolder.avatarView.setVisibility(View.VISIBLE);
            // Passes 5dp, 60dp and 60dp converted to pixels, together with team_image_default.
            ImageLoader.loadRoundedImage(teamImg, R.drawable.team_image_default, DensityUtil.dp2px(context, 5.0F), DensityUtil.dp2px(context, 60.0F), DensityUtil.dp2px(context, 60.0F), viewHolder.avatarView);
        }

        viewHolder.nameView.setText(team.getTeamname());
        if ("1".equals(team.getIsnew())) {
            viewHolder.newView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newView.setVisibility(View.GONE);
        }

        String status = team.getStatus();
        String msg = team.getMsg();
        // When isWhitespace reports true, the status view gets empty text instead of the message.
        msg = StringUtils.isWhitespace(msg) ? "" : msg;
        // Example: status "2" hides the introduction and shows msg, while status "5" or null shows
        // the introduction and hides the status view.
        if ("1".equals(status) || "2".equals(status) || "3".equals(status) || "4".equals(status)) {
            viewHolder.introduceView.setVisibility(View.GONE);
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setText(msg);
        } else {
            viewHolder.introduceView.setVisibility(View.VISIBLE);
            viewHolder.introduceView.setText(team.getIntroduce());
            viewHolder.statusView.setVisibility(View.GONE);
        }

        return newView;
    }

    public class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView introduceView;
        public TextView statusView;
        public ImageView newView;
        public TextView initialView;
    }
}
