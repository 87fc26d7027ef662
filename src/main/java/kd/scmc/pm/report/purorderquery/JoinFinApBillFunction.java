/*
 * Adds each purchase-order entry's invoiced and settled amounts from financial payable bills to a
 * group of report rows. The constructor maps the given row layout by position and by name. reduce
 * first copies every incoming row, turning null decimal cells into zero and collecting the
 * supplier, settlement-org, order and entry ids. It then finds the orders' earliest audit date,
 * queries matching payable bills, sums them per order entry and left-joins the sums back onto the
 * copied rows. Output rows always use the constructor's layout; when no payable bill matches, the
 * copies are emitted as they are.
 */
package kd.scmc.pm.report.purorderquery;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 此算子主要处理当前源数据关联财务应付单据的“已结算金额”和“已开票金额” <br>
 */

public class JoinFinApBillFunction extends GroupReduceFunction {
	/**
	 * Layout of both input and output rows, since getResultRowMeta hands it back unchanged.
	 */
	private RowMeta rowMeta;
	/**
	 * Position-to-field lookup that reduce uses to read cells by index and to spot decimal
	 * columns.
	 */
	private Map<Integer, Field> indexMap;
	private Map<String, Integer> fieldMap;
	/**
	 * Source-side columns kept in the left join; each must be a field name of rowMeta.
	 */
	private String[] orderShowCols;

	public JoinFinApBillFunction(RowMeta rowMeta, String[] orderShowCols) {
		this.rowMeta = rowMeta;
		this.orderShowCols = orderShowCols;
		Field[] fields = rowMeta.getFields();
		if (indexMap == null) {
			indexMap = new HashMap<>(fields.length);
		}
		if (fieldMap == null) {
			fieldMap = new HashMap<>(fields.length);
		}
		Field field;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			// putIfAbsent keeps the first position when a field name repeats.
			indexMap.putIfAbsent(i, field);
			fieldMap.putIfAbsent(field.getName(), i);
		}
	}

	@Override
	public void reduce(Iterable<RowX> iterable, Collector collector) {
		Set<Long> asstactIds = new HashSet<>();// 供应商
		Set<Long> settleorgIds = new HashSet<>();// 结算组织
		Set<Long> billIds = new HashSet<>(); // 源采购订单id
		Set<Long> entryIds = new HashSet<>(); // 源采购订单分录id
		// Stays at the current time when there are no order ids or every audit date is null.
		Date auditdateMin = new Date(System.currentTimeMillis());
		// 遍历迭代器
		Iterator<RowX> iterator = iterable.iterator();
		Object value;
		RowX rowX;
		int size = indexMap.size();
		List<Object[]> list = new ArrayList<>();
		while (iterator.hasNext()) {
			Object[] objs = new Object[size];
			rowX = iterator.next();
			// 复制行数据，并收集供应商id、结算组织id
			for (int i = 0; i < size; i++) {
				value = rowX.get(i);
				Field field = indexMap.get(i);
				// Null decimal cells become zero, so rows emitted without a join still carry 0
				// rather than null.
				if ((value == null) && (field.getDataType() instanceof BigDecimalType)) {
					objs[i] = BigDecimal.ZERO; // 对BigDecimal类型赋予0
				} else {
					objs[i] = value;
				}
				// 收集供应商id、结算组织id、采购订单单据id和分录id
				if ((value != null) && ("invoicesupplier".equals(field.getName()))
						&& (((Long) value).longValue() != 0L)) {
					asstactIds.add(((Long) value));
				}
				if ((value != null) && ("entrysettleorg".equals(field.getName()))
						&& (((Long) value).longValue() != 0L)) {
					settleorgIds.add(((Long) value));
				}

				if ((value != null) && ("id".equals(field.getName())) && (((Long) value).longValue() != 0L)) {
					billIds.add(((Long) value));
				}
				if ((value != null) && ("billentryid".equals(field.getName())) && (((Long) value).longValue() != 0L)) {
					entryIds.add(((Long) value));
				}
			}
			// Copies feed the join's left side and are also emitted directly when no payable row
			// matches.
			list.add(objs);
		}

		// 拿到采购订单最早审核时间（跳过审核日期为空的订单）
		if (billIds.size() > 0) {
			// Rows come sorted by audit date ascending, so the first non-null date is the
			// earliest; e.g. null, day 5, day 9 gives day 5.
			DataSet podate = QueryServiceHelper.queryDataSet("queryPurOrder", "pm_purorderbill", "id,auditdate",
					new QFilter[] { new QFilter("id", "in", billIds) }, "auditdate asc");
			for (Row row : podate) {
				if (row.getDate("auditdate") != null) {
					auditdateMin = row.getDate("auditdate");
					break;
				}
			}
			podate.close();
		}

		// 创建数据集
		Algo algo = Algo.create("queryFinApData");
		DataSet srcData = algo.createDataSet(list.iterator(), this.rowMeta);

		// 关联财务应付单过滤条件
		QFilter idsftr = new QFilter("detailentry.corebillid", "in", billIds); // 源单id
		QFilter entryIdsftr = new QFilter("detailentry.corebillentryid", "in", entryIds); // 源单分录id
		QFilter statusftr = new QFilter("billstatus", "=", 'C'); // 单据状态为C
		QFilter settleorgftr = new QFilter("org", "in", settleorgIds); // 结算组织
		QFilter asstactftr = new QFilter("asstact", "in", asstactIds); // 供应商
		QFilter iswrittenoff = new QFilter("iswrittenoff", "=", '0');
		QFilter hadwrittenoff = new QFilter("hadwrittenoff", "=", '0');
		QFilter ispremium = new QFilter("ispremium", "=", '0');
		QFilter expensebillidsftr = new QFilter("detailentry.e_expensebillids", "=", ""); // 源费用单为空
		// getDate drops the time part, so bills dated on the earliest audit day itself still pass
		// the >= test.
		QFilter auditdate = new QFilter("bizdate", ">=", getDate(auditdateMin)); // 财务应付单据业务日期>=采购订单最早审核日期

		// 往财务应付查询字段
		String billSelectField = "detailentry.corebillid as corebillid, detailentry.corebillentryid as corebillentryid, "
				+ "detailentry.e_invoicedamt as invoicedamt, detailentry.settledamt as settledamt";
		// Every condition is ANDed into one filter.
		QFilter finApQfilter = settleorgftr.and(auditdate).and(asstactftr).and(statusftr).and(iswrittenoff)
				.and(hadwrittenoff).and(ispremium).and(idsftr).and(entryIdsftr).and(expensebillidsftr);

		DataSet finApDataSet = QueryServiceHelper.queryDataSet("queryFinAp", "ap_finapbill", billSelectField,
				finApQfilter.toArray(), null);

		// 进行分组求和操作求出源采购订单每条分录对应的已结算、已开票金额
		if (finApDataSet.hasNext()) {
			// One row per order id and entry id; e.g. two bills on one entry with invoiced 30 and
			// 20 give a single row with 50.
			DataSet finApDS = finApDataSet
					.groupBy(new String[] { "corebillid", "corebillentryid" }).sum("invoicedamt").sum("settledamt")
							.finish(); // 分组求和
			// The left join keeps every source row and matches on entry id alone; entries with no
			// bill get null amounts, which become zero below.
			DataSet finish = srcData.leftJoin(finApDS).on("billentryid", "corebillentryid")
					.select(this.orderShowCols, new String[] { "invoicedamt", "settledamt" }).finish();
			List<String> fieldNameList = new ArrayList<>();
			if (finish == null) {
				return;
			}

			// Column names are read from a copy that is closed at once, leaving finish free to
			// iterate.
			DataSet copy = finish.copy();
			if (copy.getRowMeta() != null) {
				String[] fieldNames = copy.getRowMeta().getFieldNames();
				if (fieldNames != null) {
					fieldNameList = Arrays.asList(fieldNames);
				}
			}
			copy.close();

			// 迭代返回行集合，给每个字段赋上值，最终塞到collector里面
			while (finish.hasNext()) {
				Row next = finish.next();
				Object[] objs = new Object[size];

				for (int i = 0; i < size; i++) {
					Field field = indexMap.get(i);

					if (field == null) {
						continue;
					}
					String fieldName = field.getName();
					// Layout columns missing from the join result stay null in the output row.
					if (!fieldNameList.contains(fieldName)) {
						continue;
					}
					// Every emitted row gets summarytype 0.
					if ("summarytype".equals(fieldName)) {
						objs[i] = 0;
					} else {
						value = next.get(fieldName);
						if ((value == null) && (field.getDataType() instanceof BigDecimalType)) {
							objs[i] = BigDecimal.ZERO; // 对BigDecimal类型赋予0
						} else {
							objs[i] = value;
						}
					}

				}
				collector.collect(new RowX(objs));
			}
			finish.close();
			finApDS.close();
		} else {
			// 关联不成功 直接塞进去原始数据
			for (Object[] objs : list) {
				collector.collect(new RowX(objs));
			}
		}
		finApDataSet.close();
		srcData.close();
	}

	@Override
	public RowMeta getResultRowMeta() {
		// 最终查询出来的字段的元数据信息就是初始化的时候赋值的元数据信息
		return this.rowMeta;
	}

	/**
	 * Formats to yyyy-MM-dd and parses back, giving midnight of the same day in the default time
	 * zone (14:35 becomes 00:00); a ParseException is rethrown as KDBizException.
	 */
	public static Date getDate(Date date) {
		// 返回正确格式时间
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 得到固定格式date
		String dateStr = dateFormat.format(date);
		Date targetDate = null;
		try {
			targetDate = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			throw new KDBizException(e.getMessage());
		}
		return targetDate;
	}
}
