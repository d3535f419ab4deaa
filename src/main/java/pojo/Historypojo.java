/*
 * Carries one saved jog as five strings, each filled through its own setter; the date is only
 * written, while distance, time, weight and calories can be read back.
 */
package pojo;

/**
 * One jog as HistoryDB stores it, every value as the text that was saved.
 */
public class Historypojo {

    private String joggingDate;
    /**
     * Distance text with its unit attached, for example "110 metres".
     */
    private String distance;
    private String time;
    /**
     * Weight text with its unit attached, for example "70 lb".
     */
    private String weight;
    private String calories;

    public void setJoggingDate(String joggingDate) {
        this.joggingDate = joggingDate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }
}
