package cn.com.lordelor.mlpg.views;

/**
 * 选中一个表情时的回调。
 */
public interface IFacePickListener {
    /**
     * @param resId 所选表情的 drawable 资源 id
     */
    void pick(int resId);
}
