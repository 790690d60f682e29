/*
 * Stand-in for a third-party speech SDK that no registry serves (only the offline and third-party
 * engines use it, and no job reaches them). There is no recogniser or synthesiser here.
 */
package cn.yunzhisheng.understander;

public class USCUnderstanderResult {
}
