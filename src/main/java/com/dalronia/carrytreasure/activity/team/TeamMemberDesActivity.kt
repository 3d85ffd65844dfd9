/*
 * Shows a team's name and introduction, taken from the launching intent's "teamname" and
 * "introduce" extras, under a fixed title, with a back button that closes the screen.
 */
package com.dalronia.carrytreasure.activity.team

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R

class TeamMemberDesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_member_des)
        // Either extra may be null, which leaves its text view empty.
        val teamName = intent.getStringExtra("teamname")
        val introduce = intent.getStringExtra("introduce")
        findViewById<TextView>(R.id.title_tv).text = "团队简介"
        findViewById<TextView>(R.id.team_name).text = teamName
        findViewById<TextView>(R.id.myTextView).text = introduce
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
    }
}
