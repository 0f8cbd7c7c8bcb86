/*
 * Holds a whole survey's question set in flat fields filled by a single constructor. For each of
 * the three questions it keeps the text, the answer count, the answer type and five answer slots,
 * and questions 2 and 3 also keep a link. With no arrays, reading code picks fields by question
 * number. String getters return "" for null, so an unused question or answer slot reads as empty
 * text.
 */
package welrozo.beans;

/**
 * The questions of a survey (ENCUESTASPREG): up to three questions with up to five answer texts
 * each, the number of answers and answer type of each question, and for questions 2 and 3 the
 * answer (1..5) of the previous question that opens them.
 */
public class EncuestasPreg {

	private String fcEncPPreg1;
	/**
	 * Tells how many of the five slots apply, and it is not checked against their texts. For
	 * example, a count of 3 is stored even if text is also given for Resp4.
	 */
	private int fiEncPNumResPreg1;
	private int fiEncPTipoResPreg1;
	private String fcEncPPreg1Resp1;
	private String fcEncPPreg1Resp2;
	private String fcEncPPreg1Resp3;
	private String fcEncPPreg1Resp4;
	private String fcEncPPreg1Resp5;
	private String fcEncPPreg2;
	private int fiEncPNumResPreg2;
	private int fiEncPTipoResPreg2;
	/**
	 * Example: a value of 2 means question 2 opens when answer 2 of question 1 is chosen. Question
	 * 1 has no such link because it is always first.
	 */
	private int fiEncPRespEnlace2;
	private String fcEncPPreg2Resp1;
	private String fcEncPPreg2Resp2;
	private String fcEncPPreg2Resp3;
	private String fcEncPPreg2Resp4;
	private String fcEncPPreg2Resp5;
	private String fcEncPPreg3;
	private int fiEncPNumResPreg3;
	private int fiEncPTipoResPreg3;
	private int fiEncPRespEnlace3;
	private String fcEncPPreg3Resp1;
	private String fcEncPPreg3Resp2;
	private String fcEncPPreg3Resp3;
	private String fcEncPPreg3Resp4;
	private String fcEncPPreg3Resp5;

	/**
	 * Parameters come in blocks per question: text, count, type, the link for questions 2 and 3
	 * only, then answers 1 to 5. The blocks are 8, 9 and 9 long, so an argument missing in the
	 * first block shifts every later one.
	 */
	public EncuestasPreg(String fcEncPPreg1, int fiEncPNumResPreg1, int fiEncPTipoResPreg1, String fcEncPPreg1Resp1,
			String fcEncPPreg1Resp2, String fcEncPPreg1Resp3, String fcEncPPreg1Resp4,
			String fcEncPPreg1Resp5, String fcEncPPreg2, int fiEncPNumResPreg2, int fiEncPTipoResPreg2,
			int fiEncPRespEnlace2, String fcEncPPreg2Resp1, String fcEncPPreg2Resp2,
			String fcEncPPreg2Resp3, String fcEncPPreg2Resp4, String fcEncPPreg2Resp5,
			String fcEncPPreg3, int fiEncPNumResPreg3, int fiEncPTipoResPreg3, int fiEncPRespEnlace3,
			String fcEncPPreg3Resp1, String fcEncPPreg3Resp2, String fcEncPPreg3Resp3,
			String fcEncPPreg3Resp4, String fcEncPPreg3Resp5) {
		this.fcEncPPreg1 = fcEncPPreg1;
		this.fiEncPNumResPreg1 = fiEncPNumResPreg1;
		this.fiEncPTipoResPreg1 = fiEncPTipoResPreg1;
		this.fcEncPPreg1Resp1 = fcEncPPreg1Resp1;
		this.fcEncPPreg1Resp2 = fcEncPPreg1Resp2;
		this.fcEncPPreg1Resp3 = fcEncPPreg1Resp3;
		this.fcEncPPreg1Resp4 = fcEncPPreg1Resp4;
		this.fcEncPPreg1Resp5 = fcEncPPreg1Resp5;
		this.fcEncPPreg2 = fcEncPPreg2;
		this.fiEncPNumResPreg2 = fiEncPNumResPreg2;
		this.fiEncPTipoResPreg2 = fiEncPTipoResPreg2;
		this.fiEncPRespEnlace2 = fiEncPRespEnlace2;
		this.fcEncPPreg2Resp1 = fcEncPPreg2Resp1;
		this.fcEncPPreg2Resp2 = fcEncPPreg2Resp2;
		this.fcEncPPreg2Resp3 = fcEncPPreg2Resp3;
		this.fcEncPPreg2Resp4 = fcEncPPreg2Resp4;
		this.fcEncPPreg2Resp5 = fcEncPPreg2Resp5;
		this.fcEncPPreg3 = fcEncPPreg3;
		this.fiEncPNumResPreg3 = fiEncPNumResPreg3;
		this.fiEncPTipoResPreg3 = fiEncPTipoResPreg3;
		this.fiEncPRespEnlace3 = fiEncPRespEnlace3;
		this.fcEncPPreg3Resp1 = fcEncPPreg3Resp1;
		this.fcEncPPreg3Resp2 = fcEncPPreg3Resp2;
		this.fcEncPPreg3Resp3 = fcEncPPreg3Resp3;
		this.fcEncPPreg3Resp4 = fcEncPPreg3Resp4;
		this.fcEncPPreg3Resp5 = fcEncPPreg3Resp5;
	}

	/**
	 * An absent question comes back as "", so callers test isEmpty to decide whether question 2 or
	 * 3 exists.
	 */
	public String getFcEncPPreg1() {
		return fcEncPPreg1 == null ? "" : fcEncPPreg1;
	}

	public int getFiEncPNumResPreg1() {
		return fiEncPNumResPreg1;
	}

	public int getFiEncPTipoResPreg1() {
		return fiEncPTipoResPreg1;
	}

	public String getFcEncPPreg1Resp1() {
		return fcEncPPreg1Resp1 == null ? "" : fcEncPPreg1Resp1;
	}

	public String getFcEncPPreg1Resp2() {
		return fcEncPPreg1Resp2 == null ? "" : fcEncPPreg1Resp2;
	}

	public String getFcEncPPreg1Resp3() {
		return fcEncPPreg1Resp3 == null ? "" : fcEncPPreg1Resp3;
	}

	public String getFcEncPPreg1Resp4() {
		return fcEncPPreg1Resp4 == null ? "" : fcEncPPreg1Resp4;
	}

	public String getFcEncPPreg1Resp5() {
		return fcEncPPreg1Resp5 == null ? "" : fcEncPPreg1Resp5;
	}

	public String getFcEncPPreg2() {
		return fcEncPPreg2 == null ? "" : fcEncPPreg2;
	}

	public int getFiEncPNumResPreg2() {
		return fiEncPNumResPreg2;
	}

	public int getFiEncPTipoResPreg2() {
		return fiEncPTipoResPreg2;
	}

	/**
	 * Returned as stored; the 1..5 range is not enforced here, so 0 or any other value passes
	 * through.
	 */
	public int getFiEncPRespEnlace2() {
		return fiEncPRespEnlace2;
	}

	public String getFcEncPPreg2Resp1() {
		return fcEncPPreg2Resp1 == null ? "" : fcEncPPreg2Resp1;
	}

	public String getFcEncPPreg2Resp2() {
		return fcEncPPreg2Resp2 == null ? "" : fcEncPPreg2Resp2;
	}

	public String getFcEncPPreg2Resp3() {
		return fcEncPPreg2Resp3 == null ? "" : fcEncPPreg2Resp3;
	}

	public String getFcEncPPreg2Resp4() {
		return fcEncPPreg2Resp4 == null ? "" : fcEncPPreg2Resp4;
	}

	public String getFcEncPPreg2Resp5() {
		return fcEncPPreg2Resp5 == null ? "" : fcEncPPreg2Resp5;
	}

	public String getFcEncPPreg3() {
		return fcEncPPreg3 == null ? "" : fcEncPPreg3;
	}

	public int getFiEncPNumResPreg3() {
		return fiEncPNumResPreg3;
	}

	public int getFiEncPTipoResPreg3() {
		return fiEncPTipoResPreg3;
	}

	public int getFiEncPRespEnlace3() {
		return fiEncPRespEnlace3;
	}

	public String getFcEncPPreg3Resp1() {
		return fcEncPPreg3Resp1 == null ? "" : fcEncPPreg3Resp1;
	}

	public String getFcEncPPreg3Resp2() {
		return fcEncPPreg3Resp2 == null ? "" : fcEncPPreg3Resp2;
	}

	public String getFcEncPPreg3Resp3() {
		return fcEncPPreg3Resp3 == null ? "" : fcEncPPreg3Resp3;
	}

	public String getFcEncPPreg3Resp4() {
		return fcEncPPreg3Resp4 == null ? "" : fcEncPPreg3Resp4;
	}

	public String getFcEncPPreg3Resp5() {
		return fcEncPPreg3Resp5 == null ? "" : fcEncPPreg3Resp5;
	}
}
