/*
 * Holds the question that opens a conversation: the asker's id and name, the problem text, its
 * attachment and when it was added, all as strings. Fields have only getters, so nothing in this
 * class changes them.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 提问本身 (/study/getConversation 的 title 项)
 */
public class QuestionDetailsTitle implements Serializable {
    private String userid;
    private String username;
    private String problem_description;
    private String problem_attachment;
    private String addtime;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getProblem_description() {
        return problem_description;
    }

    public String getProblem_attachment() {
        return problem_attachment;
    }

    public String getAddtime() {
        return addtime;
    }
}
