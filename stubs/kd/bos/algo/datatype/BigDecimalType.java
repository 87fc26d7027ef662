/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class BigDecimalType extends DataType {
}
