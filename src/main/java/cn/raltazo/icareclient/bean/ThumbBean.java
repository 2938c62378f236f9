/*
 * Holds five image-path strings, four float coordinates and a double as a Serializable bean. It
 * has plain getters and setters, and no logic links one field to another.
 */
package cn.raltazo.icareclient.bean;

import java.io.Serializable;

public class ThumbBean extends BaseBean implements Serializable{
    String background;
    /**
     * The _m and _f strings are stored independently; nothing in this class chooses between them.
     */
    String body_m;
    String body_f;
    String front_m;
    String front_f;
    /**
     * The coordinates default to 0.0f and change only through their own setters, so setting p_x
     * leaves p_y and the q pair untouched.
     */
    float p_x;
    float p_y;
    float q_x;
    float q_y;
    /**
     * Kept as a double while the coordinates are floats, so arithmetic that combines them is done
     * in double.
     */
    double degree;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBody_m() {
        return body_m;
    }

    public void setBody_m(String body_m) {
        this.body_m = body_m;
    }

    public String getBody_f() {
        return body_f;
    }

    public void setBody_f(String body_f) {
        this.body_f = body_f;
    }

    public String getFront_m() {
        return front_m;
    }

    public void setFront_m(String front_m) {
        this.front_m = front_m;
    }

    public String getFront_f() {
        return front_f;
    }

    public void setFront_f(String front_f) {
        this.front_f = front_f;
    }

    public float getP_x() {
        return p_x;
    }

    public void setP_x(float p_x) {
        this.p_x = p_x;
    }

    public float getP_y() {
        return p_y;
    }

    public void setP_y(float p_y) {
        this.p_y = p_y;
    }

    public float getQ_x() {
        return q_x;
    }

    public void setQ_x(float q_x) {
        this.q_x = q_x;
    }

    public float getQ_y() {
        return q_y;
    }

    public void setQ_y(float q_y) {
        this.q_y = q_y;
    }

    public double getDegree() {
        return degree;
    }

    public void setDegree(double degree) {
        this.degree = degree;
    }
}
