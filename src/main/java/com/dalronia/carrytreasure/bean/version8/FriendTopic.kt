/*
 * Holds a topic id, title and subtitle as nullable strings defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.version8

class FriendTopic {
    var topicid: String? = ""//话题id
    var title: String? = ""//tag标签标题,
    var subtitle: String? = ""//tag副标题,例如"开启了话题讨论
}
