package unnamed;

/** The current team was switched, created or left; carries the team id (teamId/teamid). */
public class TeamChangedEvent {
    private String teamId;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamid() {
        return teamId;
    }

    public void setTeamid(String teamid) {
        this.teamId = teamid;
    }

    public String teamId() {
        return teamId;
    }
}
