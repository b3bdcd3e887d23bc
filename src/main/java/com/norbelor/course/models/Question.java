/*
 * Holds one question: its ID, its name and its own copies of the content and answer lists, so
 * later changes to the caller's lists do not reach it.
 */
package com.norbelor.course.models;

import java.util.ArrayList;

public class Question {
    public String qName;
    public ArrayList<String> arrContents, arrAnswers;
    public int Id;

    public Question() {
    }

    public Question(int Id, String qName, ArrayList<String> arrContents, ArrayList<String> arrAnswers) {
        this.Id = Id;
        this.qName = qName;
        this.arrContents = new ArrayList<String>(arrContents);
        this.arrAnswers = new ArrayList<String>(arrAnswers);
    }
}
