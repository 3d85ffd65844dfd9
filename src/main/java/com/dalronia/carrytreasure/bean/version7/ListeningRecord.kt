/*
 * Holds one listening record: audio type, main title id and text, and cover image.
 */
package com.dalronia.carrytreasure.bean.version7

class ListeningRecord {
    /**
     * 音频类型
     */
    var courseType: String? = ""

    /**
     * 主标题ID
     */
    var bigId: String? = ""

    /**
     * 主标题标题
     */
    var bigTitle: String? = ""

    /**
     * 主视频封面
     */
    var listImg: String? = ""

}
