/*
 * Feeds a small fixed-format COBOL program to the Cobol analyzer through AnalyzerTestSupport and
 * checks the one DMH_COBOL row stored for it. The query concatenates eight trimmed columns, so one
 * comparison covers the identification paragraphs, both environment computers, the COPY member,
 * the CALL target and the working-storage variable.
 */
package com.ibm.assetlocator.analyzer.cobol;

import static org.junit.Assert.assertEquals;

import com.ibm.assetlocator.analyzer.AnalyzerTestSupport;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;

import java.util.Arrays;

import org.junit.Test;

/** A COBOL program through the COBOL analyzer, stored in DMH_COBOL. */
public class CobolAnalyzerTest extends AnalyzerTestSupport {

    @Test
    public void aProgramYieldsItsIdentificationEnvironmentCopiesCallsAndVariables() throws Exception {
        // Source lines begin in column 8, as fixed-format COBOL expects; the text is upper case
        // while the expected row is lower case, so the stored values come out lower-cased.
        AnalyzedResourceDO p = (AnalyzedResourceDO) analyze("Cobol", "pay.cbl",
              "       IDENTIFICATION DIVISION.\n"
            + "       PROGRAM-ID. PAYROLL.\n"
            + "       AUTHOR. JANE-ROE.\n"
            + "       INSTALLATION. HQ.\n"
            + "       ENVIRONMENT DIVISION.\n"
            + "       CONFIGURATION SECTION.\n"
            + "       SOURCE-COMPUTER. IBM-370.\n"
            + "       OBJECT-COMPUTER. IBM-390.\n"
            + "       DATA DIVISION.\n"
            + "       WORKING-STORAGE SECTION.\n"
            + "       01 TOTAL PIC 9(5).\n"
            + "       PROCEDURE DIVISION.\n"
            + "           COPY PAYCOPY.\n"
            + "           CALL 'TAXCALC' USING TOTAL.\n"
            + "           STOP RUN.\n").getAnalyzedResources().nextElement();
        // Each column is trimmed before the values are joined with single spaces; the CALL target
        // shows up under PROCEDURES without its quotes, and the COPY member under CPY_MODULES.
        assertEquals(Arrays.asList("payroll jane-roe hq ibm-370 ibm-390 paycopy taxcalc total"), column(
            "select trim(PROGRAM_ID) || ' ' || trim(AUTHOR) || ' ' || trim(INSTALLATION) || ' ' || trim(SOURCE_COMPUTER) || ' '"
            + " || trim(OBJECT_COMPUTER) || ' ' || trim(CPY_MODULES) || ' ' || trim(PROCEDURES) || ' ' || trim(VARIABLES)"
            + " from DMH.DMH_COBOL where ASSET_ID=" + p.getId()));
    }
}
