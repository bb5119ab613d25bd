package cn.syritra.model;

/**
 * 健康树新增记录；服务器返回的 addList 元素，目前没有读取任何字段
 */
public class TreeAddDetail {
}
