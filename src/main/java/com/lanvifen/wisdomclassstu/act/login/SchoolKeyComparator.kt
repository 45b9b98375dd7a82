/*
 * Orders school entries by their key when sorting LocateSchoolBean lists.
 */
package com.lanvifen.wisdomclassstu.act.login

import com.lanvifen.wisdomclassstu.models.beans.LocateSchoolBean

class SchoolKeyComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // Elements that are not LocateSchoolBean throw ClassCastException; compareValues sorts
        // null keys first.
        return compareValues((o1 as LocateSchoolBean).key, (o2 as LocateSchoolBean).key)
    }

}
