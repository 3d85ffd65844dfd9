/*
 * Carries a NodeInfo member list; the setter keeps the given list itself rather than a copy.
 */
package unnamed;

import com.dalronia.carrytreasure.bean.team.NodeInfo;

import java.util.List;

/** The team members picked for a training. */
public class TeamMemberEvent {
    private List<NodeInfo> memberList;

    public List<NodeInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<NodeInfo> memberList) {
        this.memberList = memberList;
    }
}
