/*
 * Wraps the learning-analysis result as one nested accuracy object whose only field is the
 * accuracy percentage, kept as a string.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 学习分析 (/learning/getLearningAnalysis)
 */
public class Report implements Serializable {
    private AccuracyBean accuracy;

    public AccuracyBean getAccuracy() {
        return accuracy;
    }

    /**
     * Nested and Serializable like its parent, so the whole report serializes together.
     */
    public static class AccuracyBean implements Serializable {
        /** 正确率(百分数，如 "85.5") */
        private String accuracy;

        public String getAccuracy() {
            return accuracy;
        }
    }
}
