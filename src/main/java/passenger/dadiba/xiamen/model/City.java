/*
 * Holds a city name and its pinyin, both set once in the constructor and only read afterwards.
 */
package passenger.dadiba.xiamen.model;

/**
 * 城市（名称与拼音）
 */
public class City {

    private String name;
    private String pinyi;

    public City(String name, String pinyi) {
        this.name = name;
        this.pinyi = pinyi;
    }

    public String getName() {
        return name;
    }

    public String getPinyi() {
        return pinyi;
    }
}
