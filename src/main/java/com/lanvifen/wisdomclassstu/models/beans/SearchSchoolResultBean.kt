/*
 * Declares an empty class with no properties, so instances carry no data.
 */
package com.lanvifen.wisdomclassstu.models.beans

class SearchSchoolResultBean
