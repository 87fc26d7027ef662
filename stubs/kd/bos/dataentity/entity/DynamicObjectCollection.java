/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
