package com.dalteria.dao;

import java.util.List;
import java.util.Map;

/**
 * One page of rows, with the page asked for and the total count. Pages count from 1.
 */
public final class PageData {
	private int page;
	private int count;
	private int pageSize;
	private List<Map<String, String>> result;

	public PageData(int page, int count, int pageSize, List<Map<String, String>> result) {
		this.page = page;
		this.count = count;
		this.pageSize = pageSize;
		this.result = result;
	}

	/**
	 * Returns (page - 1) * pageSize, with page held between 1 and the last page that count rows
	 * fill. No rows, or a page below 1, gives 0.
	 */
	public static int calcFirstItemIndexOfPage(int page, int pageSize, int count) {
		int lastPage = (count + pageSize - 1) / pageSize;
		if (page > lastPage)
			page = lastPage;
		return page < 1 ? 0 : (page - 1) * pageSize;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<Map<String, String>> getResult() {
		return result;
	}
}
