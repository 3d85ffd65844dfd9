package unnamed;

import com.dalronia.carrytreasure.bean.team.TeamCourse;

/** A course was ticked or unticked in a team course list; type names the list ("aggregation"). */
public class TeamCourseSelectEvent {
    private final String type;
    private final TeamCourse course;

    public TeamCourseSelectEvent(String type, TeamCourse course) {
        this.type = type;
        this.course = course;
    }

    public String getType() {
        return type;
    }

    public TeamCourse getCourse() {
        return course;
    }
}
