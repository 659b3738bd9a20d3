/* 逐题翻看的只读页（答题卡、题目详情）：原生传入列表后从起始下标显示，翻页时告知原生当前下标 */
var list = [], cur = 0, withAnswers = false;

function openList(data, index, answers) {
    list = data || [];
    withAnswers = answers;
    if (!list.length) { $('q').innerHTML = '暂无数据'; return; }
    show(index >= 0 && index < list.length ? index : 0);
    hy('onTitle', {index: cur});
}

function go(step) {
    var i = cur + step;
    if (i < 0 || i >= list.length) return;
    show(i);
    hy('onTitle', {index: i});
}

function show(i) {
    cur = i;
    $('q').innerHTML = detailHtml(list[i], i, list.length, withAnswers) + navHtml(i, list.length, '');
}
