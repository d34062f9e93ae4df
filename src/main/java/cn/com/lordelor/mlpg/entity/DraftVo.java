package cn.com.lordelor.mlpg.entity;

/**
 * The editor's draft. ActivityEditor only holds a reference to it and reads or writes nothing yet.
 */
public class DraftVo {
}
