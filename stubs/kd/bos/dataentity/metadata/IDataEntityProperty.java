/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();
}
