/*
 * Holds an idle car's latitude, longitude and direction, kept as the parsed strings.
 */
package passenger.dadiba.xiamen.model;

/**
 * 空车位置（getBeanByParseXml 按公共字段名赋值）
 */
public class carInfo {

    public String lat;
    public String lon;
    public String direction;
}
