/*
 * Checks that ResultTable ranks its samples by throughput while toHtml still writes them in id
 * order. Each th element carries the id as an attribute, with the bytes and milliseconds as child
 * elements on their own lines.
 */
package com.lanvivel.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Throughput samples: ranked for trimming, written in measuring order into the result XML. */
public class ResultTableTest {
  @Test
  public void sortsByThroughputAndWritesInSequence() {
    ResultTable table = new ResultTable();
    // The arguments are id, throughput, bytes and milliseconds, added out of id order on purpose.
    table.addEntry(2, 300, 2000L, 250L);
    table.addEntry(1, 100, 1000L, 250L);
    table.addEntry(3, 200, 3000L, 240L);

    // The sort is ascending: throughputs 100, 200 and 300 belong to ids 1, 3 and 2.
    table.sortByThroughput();
    assertEquals(100, table.getEntry(0).getThroughput());
    assertEquals(200, table.getEntry(1).getThroughput());
    assertEquals(300, table.getEntry(2).getThroughput());
    // An index past the last entry returns null instead of throwing.
    assertNull(table.getEntry(3));

    // The output follows ids 1, 2 and 3 even though the sorted order was 1, 3, 2.
    assertEquals("<th id='1'>\n<bd>1000</bd>\n<ms>250</ms>\n</th>\n"
        + "<th id='2'>\n<bd>2000</bd>\n<ms>250</ms>\n</th>\n"
        + "<th id='3'>\n<bd>3000</bd>\n<ms>240</ms>\n</th>\n", table.toHtml());
    // Entry 0 is id 1 in both orders, so its bytes read 1000 after writing.
    assertEquals(1000L, table.getEntry(0).getBytes());
  }
}
