package passenger.dadiba.xiamen.adapter;

/**
 * 列表末尾加载行的文字：0 上拉加载更多，1 加载中，5 没有更多
 */
class LoadMore {

    static String text(int status) {
        if (status == 1) {
            return "正在加载...";
        } else if (status == 5) {
            return "没有更多数据了";
        }
        return "上拉加载更多";
    }
}
