package cn.com.lordelor.mlpg.entity;

/**
 * A thread-list answer: with error_code "0", results holds the threads of the page.
 */
public class Vo_PostPostList {
	private String error_code;
	private Vo_PostMidPost results;

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public Vo_PostMidPost getResults() {
		return results;
	}

	public void setResults(Vo_PostMidPost results) {
		this.results = results;
	}
}
