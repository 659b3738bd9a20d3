/* 各页面共用的小工具：向原生发事件、转义、题目渲染 */
var LETTERS = 'ABCDEFGHIJ';
var hyQueue = [], hyBusy = false;

/* 发事件给原生：hybird://事件名?k=v&...，原生不做 URL 解码，所以值原样拼接 */
function hy(event, params) {
    var url = 'hybird://' + event, q = [];
    for (var k in params) q.push(k + '=' + params[k]);
    if (q.length) url += '?' + q.join('&');
    hyQueue.push(url);
    if (!hyBusy) hyNext();
}

/* 连续的跳转会互相覆盖，所以逐个发出 */
function hyNext() {
    if (!hyQueue.length) { hyBusy = false; return; }
    hyBusy = true;
    window.location.href = hyQueue.shift();
    setTimeout(hyNext, 60);
}

function $(id) { return document.getElementById(id); }

function esc(s) {
    return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;')
        .replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

/* 答案是图片路径或链接时显示图片，否则显示文字 */
function isImage(a) { return /\.(jpg|jpeg|png|gif)$/i.test(a) || /^(https?:|file:|\/)/.test(a); }
function answerHtml(a) {
    if (!a) return '未作答';
    if (!isImage(a)) return esc(a);
    return '<img class="ans" src="' + esc(a.charAt(0) == '/' ? 'file://' + a : a) + '">';
}

/* 选择题答案比较："A|C" 与 "CA" 相同 */
function letters(a) { return String(a || '').replace(/[^A-Za-z]/g, '').toUpperCase().split('').sort().join(''); }
function sameAnswer(a, b) { return letters(a) != '' && letters(a) == letters(b); }

function isChoice(q) { return q.optionList && q.optionList.length > 0; }

/* 选项列表；fn 为点击时调用的全局函数名，空则只读 */
function optionsHtml(q, chosen, fn) {
    var h = '<ul class="opts">';
    for (var i = 0; i < q.optionList.length; i++) {
        var l = LETTERS.charAt(i), t = String(q.optionList[i]);
        if (!/^[A-J][.．、:：\s]/.test(t)) t = l + '. ' + t;
        h += '<li' + (letters(chosen).indexOf(l) >= 0 ? ' class="on"' : '')
            + (fn ? ' onclick="' + fn + '(\'' + l + '\')"' : '') + '>' + t + '</li>';
    }
    return h + '</ul>';
}

function markHtml(right) { return right ? '<b class="ok">✔ 正确</b>' : '<b class="bad">✘ 错误</b>'; }

var STATUS = {1: '未提交', 2: '未批改', 3: '已批改'};

/* 一道题的完整展示：题干、选项、我的答案、对错、得分、解析、知识点、语音讲解；big 为真时图片答案可看大图 */
function detailHtml(q, i, n, big) {
    var my = q.myAnswer || q.userAnswer || '';
    var h = '<p class="no">第 ' + esc(q.code || (q.myIndex != null ? q.myIndex + 1 : i + 1)) + ' 题'
        + (n ? '（' + (i + 1) + '/' + n + '）' : '') + '</p>';
    if (q.homeworkName) h += '<p class="src">来自：' + esc(q.homeworkName) + '</p>';
    if (q.content) h += '<div class="content">' + q.content + '</div>';
    if (isChoice(q)) h += optionsHtml(q, my, '');
    h += '<p>我的答案：' + answerHtml(my);
    if (big && isImage(my)) h += ' <button onclick="hy(\'onLargeImg\',{index:' + i + '})">查看大图</button>';
    h += '</p>';
    if (q.rightAnswer) h += '<p>正确答案：' + esc(String(q.rightAnswer).split('|').join('')) + '</p>';
    if ('isRight' in q) h += '<p>结果：' + markHtml(q.isRight) + '</p>';
    else if ('is_right' in q) h += '<p>结果：' + markHtml(q.is_right) + '</p>';
    if (STATUS[q.status] && !('isRight' in q)) h += '<p>状态：' + STATUS[q.status] + '</p>';
    if ('questionScore' in q) h += '<p>得分：' + q.score + ' / ' + q.questionScore + '</p>';
    if (q.classRightNumber != null) h += '<p>班级 ' + esc(q.classRightNumber) + ' 人答对</p>';
    if (q.answerExplain) h += '<div class="explain">解析：' + q.answerExplain + '</div>';
    if (q.knowledges && q.knowledges.length) h += '<p>知识点：' + esc(q.knowledges.join('、')) + '</p>';
    for (var j = 0; q.audios && j < q.audios.length; j++) {
        h += '<button onclick="hy(\'onPlayVideo\',{audioIndex:' + j + ',pageIndex:' + i + '})">播放讲解 ' + (j + 1) + '</button> ';
    }
    return h;
}

/* 上一题/下一题；last 为最后一题时下一题按钮的文字，空则不显示 */
function navHtml(i, n, last) {
    var h = '<p class="nav">';
    if (i > 0) h += '<button onclick="go(-1)">上一题</button> ';
    if (i < n - 1) h += '<button onclick="go(1)">下一题</button>';
    else if (last) h += '<button onclick="go(1)">' + last + '</button>';
    return h + '</p>';
}
