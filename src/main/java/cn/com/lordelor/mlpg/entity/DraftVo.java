package cn.com.lordelor.mlpg.entity;

/**
 * 编辑器的草稿。ActivityEditor 只持有它的引用，尚未读写任何内容。
 */
public class DraftVo {
}
