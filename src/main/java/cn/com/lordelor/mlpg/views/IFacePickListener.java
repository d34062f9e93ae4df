package cn.com.lordelor.mlpg.views;

/**
 * Called when a face is picked.
 */
public interface IFacePickListener {
    /**
     * @param resId the drawable resource id of the picked face
     */
    void pick(int resId);
}
