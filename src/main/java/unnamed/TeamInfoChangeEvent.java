package unnamed;

/** The team's info changed: which ("1" = name, "2" = cover), the team name and cover URL. */
public class TeamInfoChangeEvent {
    private String which;
    private String teamName;
    private String coverUrl;

    public String which() {
        return which;
    }

    public void setWhich(String which) {
        this.which = which;
    }

    public String teamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String coverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
