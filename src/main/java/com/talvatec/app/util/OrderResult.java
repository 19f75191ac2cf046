/*
 * Holds one page of order results: a result string, the order items, a money total and the paging
 * numbers.
 */
package com.talvatec.app.util;

import com.talvatec.app.pojo.OrderItem;

import java.math.BigDecimal;
import java.util.List;

public class OrderResult {

  private String res;
  /**
   * setList stores the given list reference as is, so later changes to that list show through
   * getList.
   */
  private List<OrderItem> list;
  private BigDecimal totalMoney;
  /**
   * Both paging values are plain ints that the setters store without any range check.
   */
  private int pagingPage;
  private int totalNumberOfPages;

  public String getRes() {
    return res;
  }

  public void setRes(String res) {
    this.res = res;
  }

  public List<OrderItem> getList() {
    return list;
  }

  public void setList(List<OrderItem> list) {
    this.list = list;
  }

  public BigDecimal getTotalMoney() {
    return totalMoney;
  }

  public void setTotalMoney(BigDecimal totalMoney) {
    this.totalMoney = totalMoney;
  }

  public int getPagingPage() {
    return pagingPage;
  }

  public void setPagingPage(int pagingPage) {
    this.pagingPage = pagingPage;
  }

  public int getTotalNumberOfPages() {
    return totalNumberOfPages;
  }

  public void setTotalNumberOfPages(int totalNumberOfPages) {
    this.totalNumberOfPages = totalNumberOfPages;
  }
}
