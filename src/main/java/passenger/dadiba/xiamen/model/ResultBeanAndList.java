/*
 * Holds one parsed object and one list from a single response. The list is stored as ArrayList and
 * bean is untyped, so callers cast it themselves.
 */
package passenger.dadiba.xiamen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析结果：一个对象加一个列表（PullParse.getBeanByParseXml）
 */
public class ResultBeanAndList<T> {

    public Object bean;
    private ArrayList<T> list;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        // The cast requires an ArrayList; any other List implementation throws ClassCastException
        // here.
        this.list = (ArrayList<T>) list;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

    @Override
    public String toString() {
        return "ResultBeanAndList [bean=" + bean + ", list=" + list + "]";
    }
}
